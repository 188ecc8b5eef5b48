package com.welremex.shdr_sdk.service.model

/**
 * 问答 结果*/
data class SpeechRecogResult(
    val voiceText: String,
    val last: Boolean,//是否是最后一块
)
