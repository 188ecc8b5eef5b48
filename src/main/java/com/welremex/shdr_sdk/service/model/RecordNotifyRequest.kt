/*
 * Request model whose seven fields are all strings, including recordDateTime, deviceId and
 * recordMode.
 */
package com.welremex.shdr_sdk.service.model

data class RecordNotifyRequest(
        val source: String,
        val busiNums: String,
        val comCode: String,
        val recordDateTime: String,
        val versionNum: String,
        val deviceId: String,
        val recordMode: String
)
