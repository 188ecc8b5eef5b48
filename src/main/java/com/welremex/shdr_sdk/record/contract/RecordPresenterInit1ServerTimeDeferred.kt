package com.welremex.shdr_sdk.record.contract

import com.welremex.shdr_sdk.service.model.ServerTime
import com.welremex.shdr_sdk.service.response.Response

/**
 * Waits for the first server-time response; stream errors reach the caller.
 */
private suspend fun RecordPresenter.recordPresenterInit1ServerTimeDeferred(): Response<ServerTime> =
        service.getServerTime().blockingFirst()
