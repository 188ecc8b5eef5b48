package com.welremex.shdr_sdk.record.contract

import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.exception.handleException
import com.welremex.shdr_sdk.service.model.UploadInfoRequest
import com.welremex.shdr_sdk.service.model.UploadNotifyRequest
import com.welremex.shdr_sdk.utils.RequestUtils
import com.welremex.shdr_sdk.utils.withContextCommonPool

/**
 * Runs the info upload and sends the notify request only if it succeeds; each outcome reports back
 * through the view.
 */
class UploadNotifyTask(
    private val infoRequest: UploadInfoRequest,
    private val request: UploadNotifyRequest,
    private val presenter: RecordPresenter,
    private val srcFilePath: String,
    private val zipFilePath: String
) {

    suspend fun run() {
        try {
            val body = RequestUtils.createRequest(infoRequest)
            val result =
                withContextCommonPool(uploadInfoResponse(srcFilePath, zipFilePath, presenter, body))
            // Notify runs only when the info step succeeds with data; otherwise that failure is
            // reported and notify is skipped.
            if (result.isSuccess && result.data != null) {
                val requestBody = RequestUtils.createRequest(request)
                val register = withContextCommonPool(uploadNotifyResponse(presenter, requestBody))
                // On success the view receives the data of the upload info response
                if (register.isSuccess && register.data != null) {
                    presenter.view.uploadNotifySucc(result.data)
                } else when {
                    // Server busy is checked before token expiry; otherwise the server message is
                    // shown, or a generic string when it is null.
                    register.isServerBusy -> presenter.view.uploadNotifyFail(presenter.context.resources.getString(R.string.server_busy_tpsl))
                    register.isTokenOverDue -> presenter.view.uploadNotifyFail(presenter.context.resources.getString(R.string.re_login_tpsl))
                    else -> presenter.view.uploadNotifyFail(register.message ?: presenter.context.resources.getString(R.string.data_abnormal_tpsl))
                }

            } else when {
                result.isServerBusy -> presenter.view.uploadNotifyFail(presenter.context.resources.getString(R.string.server_busy_tpsl))
                result.isTokenOverDue -> presenter.view.uploadNotifyFail(presenter.context.resources.getString(R.string.re_login_tpsl))
                else -> presenter.view.uploadNotifyFail(result.message ?: presenter.context.resources.getString(R.string.data_abnormal_tpsl))
            }
        } catch (e: Throwable) {
            // Any Throwable, including coroutine cancellation, becomes a failure callback with the
            // mapped message.
            presenter.view.uploadNotifyFail(handleException(e).message)
        }
    }


}
