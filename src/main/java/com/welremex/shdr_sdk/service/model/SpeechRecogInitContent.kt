package com.welremex.shdr_sdk.service.model

/**
 * 问答 初始化请求json格式报文*/
data class SpeechRecogInitContent(
    val answerer: Answerer,
    val expectedAnswer: String,//期望的回答类型
    val voiceFormat: String,//音频格式
    val voiceRate: Int,//音频采样率
)
