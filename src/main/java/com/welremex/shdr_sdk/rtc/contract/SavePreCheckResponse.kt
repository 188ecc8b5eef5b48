package com.welremex.shdr_sdk.rtc.contract

import com.welremex.shdr_sdk.service.response.Response
import okhttp3.RequestBody

/**
 * 保存预检结果
 */
internal fun savePreCheckResponse(presenter: MeetingPresenter,requestBody: RequestBody): Response<Boolean> {
    // Blocks the calling thread until the first response arrives or errors.
    return presenter.service
            .savePreCheck(requestBody)
            .blockingFirst()
}
