package com.welremex.shdr_sdk.rtc.contract

import com.welremex.shdr_sdk.service.model.ShareRoomRequest
import com.welremex.shdr_sdk.service.model.ShareRoomResponse
import com.welremex.shdr_sdk.service.response.Response
import com.welremex.shdr_sdk.utils.RequestUtils

//分享房间参数
internal fun shareRoomCall(presenter: MeetingPresenter, request: ShareRoomRequest): Response<ShareRoomResponse>{
    // Blocks the calling thread until the first emission; an error is rethrown to the caller.
    return  presenter.meetingService
            .shareRoom(RequestUtils.createRequest(request))
            .blockingFirst()
}
