package com.welremex.shdr_sdk.rtc.contract

import com.welremex.shdr_sdk.service.model.RecordFinishNotifyResponse
import com.welremex.shdr_sdk.service.response.Response
import okhttp3.RequestBody

/**
 * Blocks the calling thread; stream errors propagate to the caller.
 */
suspend fun fetchUploadNotifyResponse(presenter: MeetingPresenter, uploadNotifyRequest: RequestBody): Response<RecordFinishNotifyResponse> {
    return presenter.service.uploadNotify(uploadNotifyRequest).blockingFirst()
}
