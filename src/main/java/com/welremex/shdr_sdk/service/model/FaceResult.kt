/*
 * Face recognition reply carrying a sequence number, a success flag, a description and a list of
 * FaceRecogResult entries.
 */
package com.welremex.shdr_sdk.service.model

data class FaceResult(
    val sequenceNo: String,
    val success: Boolean,
    val desc: String,
    val result: ArrayList<FaceRecogResult>
)
