package com.welremex.shdr_sdk.service.model

/**
 * 播报请求*/
data class SpeechContentRequest(
    val busiNums: String,//业务ID
    val recordType: String,
    val roomId: Int,//房间号
    val talkInfos: ArrayList<StepSpeechContent>,//播报内容
    val talkSpeed: Int//播报时的语速
)
