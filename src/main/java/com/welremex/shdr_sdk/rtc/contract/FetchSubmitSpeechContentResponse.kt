package com.welremex.shdr_sdk.rtc.contract

import com.welremex.shdr_sdk.service.model.SpeechContentRequest
import com.welremex.shdr_sdk.service.response.Response
import com.welremex.shdr_sdk.utils.RequestUtils

/**
 * Blocks the calling thread until the first emission; stream errors are rethrown to the caller.
 */
suspend fun fetchSubmitSpeechContentResponse(presenter: MeetingPresenter, request: SpeechContentRequest): Response<Any> {
    return presenter.meetingService.submitSpeechContent(RequestUtils.createRequest(request)).blockingFirst()
}
