/*
 * Every field is nullable, so callers must handle absent values.
 */
package com.welremex.shdr_sdk.service.model

data class SubmitMessageResponse(
    val msgId: Long? ,
    val msgType: String?,
    val pointId: String?,
    val audioUrls: ArrayList<String>?,
)
