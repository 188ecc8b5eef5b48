package com.welremex.shdr_sdk.rtc.contract

import com.welremex.shdr_sdk.service.model.GetSpecUserGeoResponse
import com.welremex.shdr_sdk.service.response.Response

class GetUserGeoResponseCall(
    private val presenter: MeetingPresenter,
    private val roomId: Int,
    private val userId: String
) {

    /**
     * Blocks the caller until the first emission; an upstream error is thrown here.
     */
    fun execute(): Response<GetSpecUserGeoResponse> =
        presenter.meetingService.getSpecUserGeo(roomId, userId).blockingFirst()
}
