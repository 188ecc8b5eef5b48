package com.welremex.shdr_sdk.service.model

/**
 * 问答 初始化请求*/
data class SpeechRecogInit(
    val type: Int,
    val content: SpeechRecogInitContent,
)
