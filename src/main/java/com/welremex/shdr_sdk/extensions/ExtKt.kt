/*
 * Small string and number helpers: prefix matching, tail trimming, splitting long text at the
 * sentence mark "。", and clamping or scaling integer percentages for the UI helpers.
 */
package com.welremex.shdr_sdk.extensions

import java.text.DecimalFormat

fun String.matchWithPrefix(prefixList: List<String>): Boolean {
    prefixList.forEach {
        if (this.startsWith(it)) {
            return true
        }
    }
    return false
}

/**
 * Keeps only the last specLength characters, e.g. "123456" with 4 gives "3456"; shorter strings
 * come back unchanged.
 */
fun String.normalize2SpecLength(specLength: Int): String {
    if (this.length > specLength) {
        return substring(length - specLength)
    }
    return this
}

// 文件大小转换
fun Long.toMB(): String = DecimalFormat("#.##").format((this / 1024.0 / 1024.0))

fun Int.thisOrEmpty(): String {
    return if (this == 0) "" else this.toString()
}


/**
 * Returns -1 for strings shorter than maxLength, and otherwise the last splitChar index, which is
 * also -1 when the mark is absent.
 */
fun String.findLastWithMaxLength(splitChar: String = "。", maxLength: Int = 500): Int {
    return if (this.length < maxLength) {
        -1
    } else {
        lastIndexOf(splitChar)
    }
}

/**
 * Each window of splitLength characters is cut just after its last "。"; a window without one, or a
 * shorter final window, is kept whole. For example, with 5 the text "ab。cdefg" gives "ab。" then
 * "cdefg".
 */
fun String.splitWithLength(splitLength: Int = 500): ArrayList<String> {
    val tmpList = ArrayList<String>()
    if (this.isEmpty()) {
        return tmpList
    }

    var tmpIndex = 0
    while (tmpIndex < this.length) {
        // 最后的分割位置
        val tmpStr =
            if (tmpIndex + splitLength <= this.length) this.substring(tmpIndex, tmpIndex + splitLength) else this.substring(
                tmpIndex
            )
        val tmpLastIndex = tmpStr.findLastWithMaxLength(maxLength = splitLength)
        if (tmpLastIndex >= 0) {
            tmpList.add(this.substring(tmpIndex, tmpIndex + tmpLastIndex + 1))
            tmpIndex += (tmpLastIndex + 1)
        } else {
            tmpList.add(tmpStr)
            tmpIndex += tmpStr.length
        }
    }
    return tmpList
}

/**
 * Odd values drop by one, so 7 gives 6 and -3 gives -4.
 */
fun Int.toEven(): Int {
    return if (this % 2 != 0) {
        this.minus(1)
    } else {
        this
    }
}

fun <T> ArrayList<T>.toEntireString(): String {
    val stringBuilder = StringBuilder()
    for (item in this) {
        stringBuilder.append(item)
    }

    return stringBuilder.toString()

}


/**
 * Only the upper bound is clamped; negative values pass through.
 */
fun Int.normalize(): Int {
    return if (this > 100) 100 else this
}

/**
 * Turns a percentage into a fraction, e.g. 50 gives 0.5.
 */
fun Int.normalize2Float(): Float {
    return this / 100.toFloat()
}
