/*
 * Turns codes into Chinese display labels or numeric values, and every mapper returns a fixed
 * fallback for unknown input instead of throwing.
 */
package com.welremex.shdr_sdk.utils

object MappingUtils {
    fun mapGender(gender: String): Int {
        // Only the exact string "1" gives 1, and "0", "", "2" or anything else gives 0.
        return if (gender == "1") 1 else 0
    }

    fun mapGender2String(gender: String): String {
        // Any input other than "1", including an empty string, gets the female label.
        return if (gender == "1") "男" else "女"
    }

    /**
     * A null code, or one not listed such as 10 or 11, gets the invalid label.
     */
    fun mapCertiType2String(certiType: Int?): String {
        return when (certiType) {
            1 -> "身份证"
            2 -> "军人证"
            3 -> "护照"
            4 -> "出生证"
            5 -> "异常身份证"
            6 -> "港澳台通行证"
            7 -> "士兵证"
            8 -> "警官证"
            9 -> "其他"
            12 -> "居民户口簿"
            16 -> "港澳台居民居住证"
            61 -> "外国人永久居留身份"
            else -> "无效"
        }
    }

    fun mapAICheck2String(checkType: Int): String {
        return when (checkType) {
            // The branches compare against CHECKTYPE constants, so any value not equal to one of
            // them gets the catch-all "other" label.
            CHECKTYPE.NO_CHECK -> "无检测"
            CHECKTYPE.SPEECH -> "语音识别"
            CHECKTYPE.ID -> "身份证检测"
            CHECKTYPE.FACE -> "人脸检测"
            CHECKTYPE.TITLE -> "标题识别"
            else -> "其他"
        }
    }

    /**
     * Unknown roles give an empty string rather than a fallback label like the other mappers.
     */
    fun mapRole2String(role: Int): String {
        return when (role) {
            ROLE.AGENT -> "代理人"
            ROLE.APPLICANT -> "投保人"
            ROLE.INSURED -> "被保人"
            else -> ""
        }
    }
}
