package com.welremex.shdr_sdk.rtc.contract

import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.exception.handleException
import com.welremex.shdr_sdk.service.model.UploadInfoRequest
import com.welremex.shdr_sdk.service.model.UploadNotifyRequest
import com.welremex.shdr_sdk.utils.RequestUtils
import com.welremex.shdr_sdk.utils.withContextCommonPool

/**
 * Uploads through the info request first, and sends the notify request only when that returns
 * success with non-null data. Every outcome, thrown errors included, ends in a view callback.
 */
internal suspend fun MeetingPresenter.uploadNotify(
        uploadInfoRequest: UploadInfoRequest,
        request: UploadNotifyRequest,
        srcFilePath: String,
        zipFilePath: String
) {
    try {
        run {
            val requestBody = RequestUtils.createRequest(uploadInfoRequest)
            val response = withContextCommonPool {
                uploadInfoResponse(srcFilePath, zipFilePath, this@uploadNotify, requestBody)
            }

            if (response.isSuccess && response.data != null) {
                val requestBody1 = RequestUtils.createRequest(request)
                val response2 = withContextCommonPool {
                    uploadNotifyResponse(this@uploadNotify, requestBody1)
                }
                if (response2.isSuccess && response2.data != null) {
                    // Success passes the upload response's data to the view, not the notify
                    // response's.
                    view.uploadNotifySucc(response.data)
                } else when {
                    // Server-busy is checked before token expiry, so the busy message wins when
                    // both flags are set.
                    response2.isServerBusy -> view.uploadNotifyFail(context.resources.getString(R.string.server_busy_tpsl))
                    response2.isTokenOverDue -> view.uploadNotifyFail(context.resources.getString(R.string.re_login_tpsl))
                    else -> view.uploadNotifyFail(response2.message ?: context.resources.getString(R.string.data_abnormal_tpsl))
                }
            } else {
                when {
                    response.isServerBusy -> view.uploadNotifyFail(context.resources.getString(R.string.server_busy_tpsl))
                    response.isTokenOverDue -> view.uploadNotifyFail(context.resources.getString(R.string.re_login_tpsl))
                    else -> view.uploadNotifyFail(response.message ?: context.resources.getString(R.string.data_abnormal_tpsl))
                }
            }
        }

    } catch (e: Throwable) {
        // Errors from either request or from the view calls all become a failure callback.
        view.uploadNotifyFail(handleException(e).message)
    }
}
