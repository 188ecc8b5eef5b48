package com.welremex.shdr_sdk.service.model

/**
 * 问答上传的json格式报文*/
data class SpeechRecogData(
    val type: Int,
    val content: SpeechRecogContent,
)
