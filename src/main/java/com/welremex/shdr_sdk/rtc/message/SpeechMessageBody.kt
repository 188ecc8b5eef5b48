package com.welremex.shdr_sdk.rtc.message

/**
 * Progress and read result are strings; hasQrCode and signers may be null.
 */
data class SpeechMessageBody(
    //点位id
    val pointID: String,
    //点位名称
    val pointName: String,
    //类型
    val type: String,
    //是否有二维码
    val hasQrCode: Boolean?,
    //当前进度
    val currentProgress: String,
    //阅读结果
    val isRead: String,
    //签名ID
    val signers: ArrayList<String>? = null,

)
