package com.welremex.shdr_sdk.rtc.contract

import com.elvishew.xlog.XLog
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.exception.handleException
import com.welremex.shdr_sdk.service.model.PolicySignRequest
import com.welremex.shdr_sdk.service.response.Response
import com.welremex.shdr_sdk.utils.RequestUtils
import com.welremex.shdr_sdk.utils.withContextCommonPool

class PolicySignUpload(
    private val request: PolicySignRequest,
    private val presenter: MeetingPresenter
) {

    suspend fun execute() {
        // Building the body is inside the try too, so serialization failures also end in
        // showFailure.
        val response = try {
            val requestBody = RequestUtils.createRequestGsonNotrans(request)
            withContextCommonPool {
                presenter.service.policySign(requestBody).blockingFirst()
            }
        } catch (throwable: Throwable) {
            // showFailure returns Unit, so this leaves execute before any response handling.
            return showFailure(throwable)
        }

        // Each branch hides loading first; a throw from the view callbacks goes through
        // showFailure.
        try {
            when {
                // Success also needs non-null data; a success flag with null data falls to else.
                response.isSuccess && response.data != null -> {
                    presenter.view.hideLoading()
                    XLog.e("签名上传成功")
                }

                response.isServerBusy -> {
                    presenter.view.hideLoading()
                    presenter.view.onPolicySignFail(
                        presenter.context.resources.getString(R.string.server_busy_tpsl)
                    )
                }

                response.isTokenOverDue -> {
                    presenter.view.hideLoading()
                    presenter.view.onPolicySignFail(
                        presenter.context.resources.getString(R.string.re_login_tpsl)
                    )
                }

                else -> {
                    presenter.view.hideLoading()
                    // The server message is shown when present, else a generic data-abnormal
                    // string.
                    presenter.view.onPolicySignFail(
                        response.message ?: presenter.context.resources.getString(R.string.data_abnormal_tpsl)
                    )
                }
            }
        } catch (throwable: Throwable) {
            showFailure(throwable)
        }
    }

    private fun showFailure(throwable: Throwable) {
        presenter.view.hideLoading()
        presenter.view.onPolicySignFail(throwable.handleException().message)
    }
}
