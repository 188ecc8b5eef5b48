package com.welremex.shdr_sdk.rtc.message

/**
 * 发送角色给后台
 */
data class SendDistinguishRoleMessageBody1(
    val pointID: String,
    val role: Int
)
