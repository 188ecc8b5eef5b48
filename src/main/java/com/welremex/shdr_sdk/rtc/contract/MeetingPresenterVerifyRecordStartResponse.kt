package com.welremex.shdr_sdk.rtc.contract

import com.welremex.shdr_sdk.service.model.MeetingVerifyRecordStartRequest
import com.welremex.shdr_sdk.service.model.MeetingVerifyRecordStartResponse
import com.welremex.shdr_sdk.service.response.Response
import com.welremex.shdr_sdk.utils.RequestUtils

/**
 * Blocks the caller until the first emission, and throws if the stream errors or completes without
 * one.
 */
internal fun MeetingPresenter.verifyRecordStartResponse(
        request: MeetingVerifyRecordStartRequest
): Response<MeetingVerifyRecordStartResponse> =
        meetingService.verifyRecordStart(RequestUtils.createRequest(request))
                .blockingFirst()
