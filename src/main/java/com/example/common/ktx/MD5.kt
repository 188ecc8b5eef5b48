/*
 * Hashes the string's UTF-8 bytes with MD5 and returns 32 uppercase hex characters. On any
 * exception it logs and returns an empty string.
 */
@file:JvmName("MD5")

package com.example.common.ktx

import java.security.MessageDigest

/** MD5加密 */
fun String.encryption(): String {
    var digestHexStr = ""
    try {
        val digest = MessageDigest.getInstance("MD5")
        digest.update(this.toByteArray())
        val digestContent = digest.digest()
        var i: Int
        val buf: StringBuilder = StringBuilder("")
        var offset: Int
        for (b in digestContent) {
            i = b.toInt()
            // Bytes are signed, so -1 becomes 255 (ff). Values under 16 get a leading 0, which
            // keeps two digits per byte.
            offset = if (i < 0) i + 256 else i
            if (offset < 16) buf.append("0")
            buf.append(Integer.toHexString(offset))
        }
        digestHexStr = buf.toString()
    } catch (e: Exception) {
        e.printStackTrace()
    }
    //uppercase() 使用 Locale.ROOT，不受系统语言影响
    return digestHexStr.uppercase()
}
