package com.welremex.shdr_sdk.record.contract

import com.welremex.shdr_sdk.service.response.Response
import okhttp3.RequestBody

/**
 * The body is sent as given; the first response carries the pre-check result.
 */
private suspend fun RecordPresenter.recordPresenterSavePreCheck1Response1(requestBody: RequestBody): Response<Boolean> =
        service.savePreCheck(requestBody).blockingFirst()
