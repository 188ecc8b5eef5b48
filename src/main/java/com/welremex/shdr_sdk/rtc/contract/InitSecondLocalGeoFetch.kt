package com.welremex.shdr_sdk.rtc.contract

import com.welremex.shdr_sdk.service.model.UserGeo
import com.welremex.shdr_sdk.service.model.UserLocationRequest
import com.welremex.shdr_sdk.service.response.Response
import com.welremex.shdr_sdk.utils.RequestUtils

class InitSecondLocalGeoFetch(
    private val presenter: MeetingPresenter,
    private val userLocation: UserLocationRequest
) {

    /**
     * RequestUtils wraps the location before sending; blocks until the first emission, rethrowing
     * errors.
     */
    fun execute(): Response<UserGeo> =
        presenter.meetingService.getLocalGeo(
            RequestUtils.createRequest(userLocation)
        ).blockingFirst()
}
