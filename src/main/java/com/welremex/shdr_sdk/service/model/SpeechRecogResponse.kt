package com.welremex.shdr_sdk.service.model

/**
 * 问答 结果响应*/
data class SpeechRecogResponse(
    val type: Int,
    val success: Boolean,
    val desc: String?,//描述信息
    val result: SpeechRecogResult?,//问答结果
)
