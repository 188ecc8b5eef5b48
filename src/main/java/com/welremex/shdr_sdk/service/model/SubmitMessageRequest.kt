/*
 * Message submission payload; msgBody is typed Any?, so it takes any object or null.
 */
package com.welremex.shdr_sdk.service.model

data class SubmitMessageRequest(
    val from: String,// 消息发送者id或名称
    val to: String,// 消息接收者id或名称
    val roomId: Int,// 会话房间id
    val msgId: Long,// 消息id
    val msgType: String,
    val msgBody: Any?,
)
