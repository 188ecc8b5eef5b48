package com.welremex.shdr_sdk.rtc.message

/**
 * 语音识别消息
 */
data class SpeechRecogMessageBody(
    //当前点位id
    val pointId: String,
    //屏幕提示
    val screenTips: String? = null,
    //是否成功
    val success: Boolean? = null,
    //语音文本
    val voiceText: String? = null
)
