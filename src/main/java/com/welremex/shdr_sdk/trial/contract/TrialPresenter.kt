/*
 * Fetches the trial policy list for an ITrialView and reports either the items or a failure
 * message. The request body comes from RequestUtils, the service call runs inside
 * withContextCommonPool, and the outcome goes back to the view from the launchUI block tied to the
 * presenter's job.
 */
package com.welremex.shdr_sdk.trial.contract

import android.content.Context
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BasePresenterImpl
import com.welremex.shdr_sdk.exception.handleException
import com.welremex.shdr_sdk.service.PolicyListService
import com.welremex.shdr_sdk.service.ServiceManager
import com.welremex.shdr_sdk.utils.RequestUtils
import com.welremex.shdr_sdk.utils.launchUI
import com.welremex.shdr_sdk.utils.withContextCommonPool

class TrialPresenter(private val context: Context) : BasePresenterImpl<ITrialView>(), ITrialPresenter {

    private val service = ServiceManager.getInstance().createService(PolicyListService::class.java)

    override fun loadTrialPolicy() {
        view.showLoading("加载中...")
        launchUI(job) {
            try {
                // 请求数据
                val body = RequestUtils.createTrialListRequest()
                // blockingFirst waits for the first emitted response, so the call is wrapped in
                // withContextCommonPool rather than run directly in the launchUI block.
                val response = withContextCommonPool { service.getTrialPolicyList(body).blockingFirst() }
                when {
                    // Order matters: a successful response whose data is null falls through to the
                    // busy, token and message checks below.
                    response.isSuccess && response.data != null -> {
                        view.loadTrialPolicySucc(response.data!!)
                    }
                    response.isServerBusy -> {
                        view.loadTrialPolicyFail(context.resources.getString(R.string.server_busy_tpsl))
                    }
                    response.isTokenOverDue -> {
                        view.loadTrialPolicyFail(context.resources.getString(R.string.re_login_tpsl))
                    }
                    else -> {
                        // A null server message falls back to the generic data-abnormal string.
                        view.loadTrialPolicyFail(response.message ?: context.resources.getString(R.string.data_abnormal_tpsl))
                    }
                }
            } catch (e: Throwable) {
                // Any thrown error, including one from blockingFirst, is turned by handleException
                // into a message for the view.
                view.loadTrialPolicyFail(e.handleException().message)
            } finally {
                // Runs after success, failure or exception, so the loading indicator shown above
                // is hidden on every path.
                view.hideLoading()
            }
        }
    }

}
