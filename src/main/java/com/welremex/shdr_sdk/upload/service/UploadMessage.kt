/*
 * Message carrying a numeric type, a task id and an optional payload.
 */
package com.welremex.shdr_sdk.upload.service

data class UploadMessage(
    val type: Int,
    val id: String,
    val payLoad: Any? = null
)
