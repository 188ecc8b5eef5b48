package com.welremex.shdr_sdk.record.ui

import com.welremex.shdr_sdk.service.model.DocItemResponse
import com.welremex.shdr_sdk.service.response.Response
import com.welremex.shdr_sdk.utils.Configs
import com.welremex.shdr_sdk.utils.StringUtils

internal suspend fun ElectronicSignView.obtainDocsResponse(): Response<DocItemResponse> {
    // A null docShow sends an empty category and an empty number list. blockingFirst blocks until
    // the first emission.
    return service.obtainDocument(
        docShow?.docCategory ?: "",
        StringUtils.policyNum2Str(docShow?.docNums ?: ArrayList(), "|"),
        Configs.agentInfo.orgCode,
        Configs.agentInfo.agentCode,
        electronicSignInfo.recordType,
        electronicSignInfo.busiNums,
        recordingNo
    ).blockingFirst()
}
