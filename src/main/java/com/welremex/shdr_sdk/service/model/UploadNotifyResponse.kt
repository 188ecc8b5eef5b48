package com.welremex.shdr_sdk.service.model

import com.welremex.shdr_sdk.service.model.RecordFinishNotifyResponse
import com.welremex.shdr_sdk.service.response.Response
import okhttp3.RequestBody

 fun RecordPresenter.uploadNotifyResponse(uploadNotifyRequest: RequestBody): Response<RecordFinishNotifyResponse> {
        // Blocks until the first emission, and errors propagate to the caller.
        return service.uploadNotify(uploadNotifyRequest).blockingFirst()
}
