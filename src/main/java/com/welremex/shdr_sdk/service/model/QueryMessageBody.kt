/*
 * One message in a room; msgBody's type T varies by use, and token defaults to null.
 */
package com.welremex.shdr_sdk.service.model

data class QueryMessageBody<T>(
        val from: String,
        val to: String,
        val roomId: Int,
        val msgId: Int,
        val msgType: String,
        val msgBody: T,
        val token: String? = null
)
