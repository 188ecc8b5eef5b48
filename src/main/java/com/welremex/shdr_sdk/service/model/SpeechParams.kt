package com.welremex.shdr_sdk.service.model

/**
 * 问答初始化的请求对象*/
data class SpeechParams(
    val on: Boolean,
)
