/*
 * Provides stateless string helpers for the SDK. They cover Base64 and MD5 encoding, joining and
 * splitting policy-number lists, and inserting spaces into digit strings. They also build
 * on-camera hint text from participants and format device and exception details. Each function
 * works on its own, and none keeps state between calls. Configs supplies the device id and source,
 * and MappingUtils supplies the role labels used in the hint text.
 */
package com.welremex.shdr_sdk.utils

import android.os.Build
import android.text.TextUtils
import android.util.Base64
import com.welremex.shdr_sdk.service.model.Participants
import java.io.PrintWriter
import java.io.StringWriter
import java.security.MessageDigest

object StringUtils {
    /**
     * byte数组以base64的方式转换为字符串
     */
    fun decode2Base64(bytes: ByteArray): String {
        // NO_WRAP leaves out line breaks, so the whole Base64 text comes back as one line.
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    /**
     * 将[nums]中的保单号连接起来
     */
    fun policyNum2Str(nums: ArrayList<String>): String {
        val builder = StringBuilder()
        for (num in nums) {
            builder.append(num + ",")
        }
        // Each number is followed by a comma, so the last comma is cut off here, and maxOf keeps
        // the end at 0 for an empty list. For example, ["A","B"] gives "A,B" and [] gives "".
        return builder.substring(0, maxOf(0, builder.length - 1)).toString()
    }

    /**
     * 将[nums]中的保单号连接起来，并用[splitChar]分隔
     */
    fun policyNum2Str(nums: ArrayList<String>, splitChar: String): String {
        val builder = StringBuilder()
        for (num in nums) {
            builder.append(num + splitChar)
        }
        // The trailing separator is cut by its full length. For example, ["A","B"] with " | "
        // builds "A | B | " and returns "A | B".
        return builder.substring(0, maxOf(0, builder.length - splitChar.length)).toString()
    }

    /**
     * 字符串转为保单号list
     */
    fun str2PolicyNumList(string: String): ArrayList<String> {
        // This reverses the comma form of policyNum2Str. An empty string yields a one-element list
        // holding "", not an empty list.
        return ArrayList(string.split(","))
    }

    fun decode2MD5(string: String): String {
        // Empty input returns an empty string, and so does any exception raised while digesting.
        if (TextUtils.isEmpty(string)) {
            return ""
        }
        var digest: MessageDigest? = null
        try {
            digest = MessageDigest.getInstance("MD5")
            // Kotlin's toByteArray encodes the text as UTF-8 by default.
            val b = digest!!.digest(string.toByteArray())
            var i: Int
            val buf = StringBuilder()
            for (offset in b.indices) {
                // Each byte is mapped into 0..255 and padded to two hex digits. For example, byte
                // -1 becomes 255, written "ff", and 5 is written "05".
                i = b[offset].toInt()
                if (i < 0) {
                    i += 256
                }
                if (i < 16) {
                    buf.append("0")
                }
                buf.append(Integer.toHexString(i))
            }
            return buf.toString()
        } catch (e: Exception) {
            return ""
        }

    }

    /**
     * 生成序列号
     */
    fun generateSequenceNo(): String {
        // Two calls in the same millisecond on one device return the same value.
        return Configs.deviceId + "_" + System.currentTimeMillis()
    }

    /**
     * 给字符串中每几位加上空格，(position >= string.length - 1)时直接返回string本身
     */
    fun addSpace(string: String?, position: Int): String {
        if (string == null) {
            return ""
        } else if (position >= string.length - 1) {
            return string
        } else {
            val builder = StringBuilder()
            val length = string.length
            for (i in 0 until length) {
                // A space goes before every nonzero index that is a multiple of position. For
                // example, "12345678" with 4 gives "1234 5678".
                if (i > 0 && i % position == 0) {
                    builder.append(" ")
                }
                builder.append(string[i])
            }
            return builder.toString()
        }
    }

    /**
     * 为18位身份证号码分组
     */
    fun addSpace4IdNo(string: String): String {
        val builder = StringBuilder()
        val length = string.length
        for (i in 0 until length) {
            // This splits an 18-character number into groups of 6, 8 and 4 characters. Shorter
            // input gets only the spaces its length reaches.
            if (i == 6 || i == 14) {
                builder.append(" ")
            }
            builder.append(string[i])
        }
        return builder.toString()
    }

    /**
     * 根据participants生成相应的出镜提示文本
     */
    fun generateInCameraHintText(persons: List<Participants>): String {
        // 去除重复角色
        val seen = HashSet<Int>()
        // seen.add returns false for a role already seen, so only the first participant with each
        // role is kept, in input order.
        val unique = persons.filter{ seen.add(it.role) }
        if (unique.isEmpty()) {
            return ""
        } else if (unique.size == 3) {
            return "请投/被保人,代理人同时出镜正对镜头"
        } else {
            val builder = StringBuilder("请")
            for (person in unique) {
                builder.append(MappingUtils.mapRole2String(person.role) + ",")
            }
            // This removes the comma after the last role, before the closing phrase is appended.
            builder.deleteCharAt(builder.length - 1)
            return builder.append("同时出镜正对镜头").toString()
        }
    }

    /**
     * 根据participants生成相应的出镜提示文本(带换行符)
     */
    fun generateInCameraHintTextWithEnter(persons: List<Participants>): String {
        // 去除重复角色
        val seen = HashSet<Int>()
        val unique = persons.filter{ seen.add(it.role) }
        if (unique.isEmpty()) {
            return ""
        } else if (unique.size == 3) {
            return "请投/被保人\n代理人\n同时出镜\n正对镜头"
        } else {
            val builder = StringBuilder("请")
            for (person in unique) {
                builder.append(MappingUtils.mapRole2String(person.role) + "\n")
            }
            // Each role already ends with a newline, so the closing phrase starts on its own line.
            return builder.append("同时出镜\n正对镜头").toString()
        }
    }

    /**
     * 创建多义词映射
     */
    fun createMultiPronMap(): Map<String, String> {
        // Each call returns a new, empty map.
        return HashMap()
    }

    /**
     * 将[ex]中的错误报文转为字符串
     */
    fun stacktrace2String(ex: Exception): String {
        val writer = StringWriter()
        // printStackTrace writes the exception, its trace and any causes into the StringWriter.
        ex.printStackTrace(PrintWriter(writer))
        return writer.toString()
    }

    /**
     * 创建设备信息
     */
    fun createDeviceInfo(): String {
        return "系统版本: ${Build.VERSION.RELEASE}\n" +
                "手机厂商: ${Build.BRAND}\n" +
                "手机型号: ${Build.MODEL}\n" +
                "系统来源: ${Configs.source}"
    }

    /**
     * 按空格分隔,取出前部分
     * eg: "张三" to "张三"
     * "李四 测试" to "李四"
     * null to null
     */
    fun split4First(string: String?, splitSequence: String = " ") : String? {
        val result = string?.split(splitSequence)
        return when {
            // For non-null input, split returns at least one element, so this yields the text
            // before the first separator. Null input returns null.
            null == result || result.isEmpty()  -> string
            else                                -> result[0]
        }
    }
}
