/*
 * Loads the check result for one contract number and reports it to the attached view. The response
 * is sorted into a success or a localized failure message. Every branch, including a thrown error,
 * ends in one of the two view callbacks.
 */
package com.welremex.shdr_sdk.rectify.fragment.contract

import android.content.Context

import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BasePresenterImpl
import com.welremex.shdr_sdk.exception.handleException
import com.welremex.shdr_sdk.service.CheckResultService
import com.welremex.shdr_sdk.service.ServiceManager
import com.welremex.shdr_sdk.utils.RequestUtils
import com.welremex.shdr_sdk.utils.launchUI
import com.welremex.shdr_sdk.utils.withContextCommonPool

/**
 * The context is used only to read string resources for the failure messages.
 */
class RectifyCheckResultPresenter(private val context: Context) : BasePresenterImpl<RectifyCheckResultContract.IRectifyCheckResultView>(), RectifyCheckResultContract.IRectifyCheckResultPresenter {
    private val service = ServiceManager.getInstance().createService(CheckResultService::class.java)

    override fun loadCheckResult(contNo: String) {
        launchUI(job) {
            try {
                // blockingFirst waits for the first emitted response and throws if the stream
                // errors or completes empty; the catch below reports that case.
                val response = withContextCommonPool { service.loadCheckResult(RequestUtils.createCheckResultRequest(contNo)).blockingFirst() }
                when {
                    response.isSuccess && response.data != null -> view.loadCheckResultSucc(response.data)
                    // This is checked before token expiry, so a response flagged both ways shows
                    // the server-busy text.
                    response.isServerBusy -> view.loadCheckResultFail(context.resources.getString(R.string.server_busy_tpsl))
                    response.isTokenOverDue -> view.loadCheckResultFail(context.resources.getString(R.string.re_login_tpsl))
                    else -> view.loadCheckResultFail(response.message ?: context.resources.getString(R.string.data_abnormal_tpsl))
                }
            } catch (e: Throwable) {
                // handleException turns any caught Throwable into an object whose message is
                // passed to the view.
                view.loadCheckResultFail(handleException(e).message)
            }
        }
    }
}
