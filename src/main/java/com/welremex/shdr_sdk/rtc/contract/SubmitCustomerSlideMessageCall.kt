package com.welremex.shdr_sdk.rtc.contract

import com.welremex.shdr_sdk.service.model.SubmitMessageRequest
import com.welremex.shdr_sdk.service.model.SubmitMessageResponse
import com.welremex.shdr_sdk.service.response.Response
import com.welremex.shdr_sdk.utils.RequestUtils

/**
 *   房间发送的消息
 */
internal fun submitCustomerSlideMessageCall(presenter: MeetingPresenter, request: SubmitMessageRequest):Response<SubmitMessageResponse>{
    // Same submitMessage endpoint as submitMessageCall; blocks until the first emission and
    // rethrows any error.
    return  presenter.meetingService
            .submitMessage(RequestUtils.createRequest(request))
            .blockingFirst()
}
