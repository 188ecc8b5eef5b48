package com.welremex.shdr_sdk.record.contract

import com.welremex.shdr_sdk.service.model.RecordStartVerificationRequest
import com.welremex.shdr_sdk.service.model.RecordStartVerificationResponse
import com.welremex.shdr_sdk.service.response.Response
import com.welremex.shdr_sdk.utils.RequestUtils

/**
 * Builds the request body from the request, then returns the first verification response; errors
 * reach the caller.
 */
private suspend fun RecordPresenter.recordPresenterRecordStartVerify1Response1(request: RecordStartVerificationRequest): Response<RecordStartVerificationResponse> =
        service.verifyRecordStart(RequestUtils.createRequest(request)).blockingFirst()
