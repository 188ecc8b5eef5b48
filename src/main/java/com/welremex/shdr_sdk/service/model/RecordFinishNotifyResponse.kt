/*
 * Response model with one string field, contNo, and nothing else.
 */
package com.welremex.shdr_sdk.service.model

data class RecordFinishNotifyResponse(
        val contNo: String
)
