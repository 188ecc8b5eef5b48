package com.welremex.shdr_sdk.rtc.contract

import com.welremex.shdr_sdk.service.model.RecordFinishNotifyResponse
import com.welremex.shdr_sdk.service.response.Response

import okhttp3.RequestBody

class RecordFinishNotifyCall(
    private val presenter: MeetingPresenter,
    private val requestBody: RequestBody
) {

    /**
     * Blocks until the first emission; the caller supplies the already-built body.
     */
    fun execute(): Response<RecordFinishNotifyResponse> =
        presenter.service.recordFinishNotify(requestBody).blockingFirst()
}
