package com.welremex.shdr_sdk.record.contract

import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.exception.handleException
import com.welremex.shdr_sdk.service.model.RecordFinishNotifyResponse
import com.welremex.shdr_sdk.service.model.RecordNotifyRequest
import com.welremex.shdr_sdk.utils.RequestUtils
import com.welremex.shdr_sdk.utils.withContextCommonPool

/**
 * 記録終了通知
 */
private suspend fun RecordPresenter.recordPresenterRecordFinishNotify1(request: RecordNotifyRequest) {
    try {
        val requestBody = RequestUtils.createRequest(request)
        val response = withContextCommonPool {
            service.recordFinishNotify(requestBody).blockingFirst()
        }
        // Success also needs non-null data because contNo is read from it; a success with null
        // data drops to the last branch.
        if (response.isSuccess() && response.data != null) {
            view.hideLoading()
            view.recordFinishNotifySucc((response.data as RecordFinishNotifyResponse).contNo)
        } else if (response.isServerBusy()) {
            view.hideLoading()
            view.recordFinishNotifyFail(context.resources.getString(R.string.server_busy_tpsl))
        } else if (response.isTokenOverDue()) {
            view.hideLoading()
            view.recordFinishNotifyFail(context.resources.getString(R.string.re_login_tpsl))
        } else {
            view.hideLoading()
            // Uses a generic message when the server sends none.
            view.recordFinishNotifyFail(
                response.message ?: context.resources.getString(R.string.data_abnormal_tpsl)
            )
        }
    } catch (e: Throwable) {
        // Any error from building the request or the call still hides loading and reports failure.
        view.hideLoading()
        view.recordFinishNotifyFail(handleException(e).message)
    }
}
