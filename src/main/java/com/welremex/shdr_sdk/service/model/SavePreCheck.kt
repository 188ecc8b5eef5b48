package com.welremex.shdr_sdk.service.model

import com.elvishew.xlog.XLog
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.exception.handleException
import com.welremex.shdr_sdk.service.model.SavePreResultRequest
import com.welremex.shdr_sdk.utils.RequestUtils
import com.welremex.shdr_sdk.utils.withContextCommonPool

/**
 * Reports failures through savePreResultFail, but a successful save only hides loading and logs,
 * so the view gets no success callback.
 */
suspend fun RecordPresenter.savePreCheck(request: SavePreResultRequest){
    try {
        val requestBody = RequestUtils.createRequest(request)
        val response = withContextCommonPool {
            savePreCheckResponse(service,requestBody)
        }

        // A success code with null data is handled as a failure.
        if (response.isSuccess() && response.data != null) {
            view.hideLoading()
            XLog.e("预检结果保存成功")
        } else {
            when {
                response.isServerBusy() -> {
                    view.hideLoading()
                    view.savePreResultFail(context.resources.getString(R.string.server_busy_tpsl))
                }
                response.isTokenOverDue() -> {
                    view.hideLoading()
                    view.savePreResultFail(context.resources.getString(R.string.re_login_tpsl))
                }
                else -> {
                    view.hideLoading()
                    // Uses the server's message when present and falls back to the generic
                    // data-abnormal text only when it is null.
                    view.savePreResultFail(response.message?:context.resources.getString(R.string.data_abnormal_tpsl))
                }
            }
        }
    } catch (throwable:Throwable){
        // Every path, including thrown errors, hides loading before returning.
        view.hideLoading()
        val exception = handleException(throwable)
        view.savePreResultFail(exception.message)
    }
}
