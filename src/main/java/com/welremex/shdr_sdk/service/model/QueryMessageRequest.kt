/*
 * Request fields naming the room, user, platform and lastMsgId for a message query.
 */
package com.welremex.shdr_sdk.service.model

data class QueryMessageRequest(
        val lastMsgId: Int,
        val platform: String,
        val roomId: Int,
        val userId: String
)
