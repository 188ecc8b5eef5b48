package com.welremex.shdr_sdk.service.model

/**
 * 可以初始化语音与问答的请求对象*/
data class SpeechRecog(
    val answerer: Participants,//答题者
    val expectedAnswer: String//期望问答的动作类型
)
