/*
 * Carries Base64 text for a point, tagged with a role string.
 */
package com.welremex.shdr_sdk.rtc.message

data class SignedMessageBody(
    val base64Str: String,
    val pointID: String,
    val role: String
)
