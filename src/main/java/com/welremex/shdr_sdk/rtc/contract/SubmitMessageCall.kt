package com.welremex.shdr_sdk.rtc.contract

import com.welremex.shdr_sdk.service.model.SubmitMessageRequest
import com.welremex.shdr_sdk.service.model.SubmitMessageResponse
import com.welremex.shdr_sdk.service.response.Response
import com.welremex.shdr_sdk.utils.RequestUtils

/**
 *   房间发送的消息
 */
internal fun submitMessageCall(presenter: MeetingPresenter, request: SubmitMessageRequest):Response<SubmitMessageResponse>{
    // Blocks the calling thread until the first emission; errors are rethrown to the caller.
    return  presenter.meetingService
            .submitMessage(RequestUtils.createRequest(request))
            .blockingFirst()
}
