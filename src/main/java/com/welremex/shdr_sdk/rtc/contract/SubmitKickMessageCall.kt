package com.welremex.shdr_sdk.rtc.contract

import com.welremex.shdr_sdk.service.model.SubmitMessageRequest
import com.welremex.shdr_sdk.service.model.SubmitMessageResponse
import com.welremex.shdr_sdk.service.response.Response
import com.welremex.shdr_sdk.utils.RequestUtils

/**
 *  踢人 房间发送的消息
 */
internal fun submitKickMessageCall(presenter: MeetingPresenter, request: SubmitMessageRequest):Response<SubmitMessageResponse>{
    // Uses the same submitMessage endpoint as the other message calls; blocks until the first
    // emission.
    return  presenter.meetingService
            .submitMessage(RequestUtils.createRequest(request))
            .blockingFirst()
}
