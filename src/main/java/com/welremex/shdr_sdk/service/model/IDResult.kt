/*
 * ID check reply with a sequence number, success flag and description, but no per-item results.
 */
package com.welremex.shdr_sdk.service.model

data class IDResult(
    val sequenceNo: String,
    val success: Boolean,
    val desc: String
)
