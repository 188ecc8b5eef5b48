package com.welremex.shdr_sdk.rtc.message

/**
 * 发送角色给后台
 */
data class SendDistinguishRoleMessageBody2(
    val pointID: String,
    val role: Int,
    val success : Int//是否首次识别成功
)
