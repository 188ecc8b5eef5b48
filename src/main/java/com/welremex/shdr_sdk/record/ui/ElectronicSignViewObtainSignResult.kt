package com.welremex.shdr_sdk.record.ui

import com.welremex.shdr_sdk.service.model.SignedResponse
import com.welremex.shdr_sdk.service.response.Response

internal suspend fun ElectronicSignView.obtainSignResultResponse(): Response<SignedResponse> {
    // docSignId must have been set by a successful QR result, otherwise this throws.
    return service.obtainSignResult(docSignId!!).blockingFirst()
}
