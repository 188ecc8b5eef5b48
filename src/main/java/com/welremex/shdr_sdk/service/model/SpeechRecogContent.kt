package com.welremex.shdr_sdk.service.model

/**
 * 问答上传的json格式报文*/
data class SpeechRecogContent(
    val voiceData: String,//实际音频数据
    val last: Boolean,//是否是最后一块音频
)
