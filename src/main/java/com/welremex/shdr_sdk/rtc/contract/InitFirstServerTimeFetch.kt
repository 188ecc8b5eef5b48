package com.welremex.shdr_sdk.rtc.contract

import com.welremex.shdr_sdk.service.model.ServerTime
import com.welremex.shdr_sdk.service.response.Response

class InitFirstServerTimeFetch(
    private val presenter: MeetingPresenter
) {

    /**
     * Blocks until the first emission; upstream errors are thrown to the caller.
     */
    fun execute(): Response<ServerTime> = presenter.service.getServerTime().blockingFirst()
}
