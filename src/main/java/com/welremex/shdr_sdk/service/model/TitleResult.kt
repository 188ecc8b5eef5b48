/*
 * Wraps a title recognition result with a sequence number, success flag and description.
 */
package com.welremex.shdr_sdk.service.model

data class TitleResult(
    val sequenceNo: String,
    val success: Boolean,
    val desc: String,
    val result: TitleRecogResult
)
