/*
 * Fetches the policy list for the inspecting screen and passes the outcome to an IInspectingView.
 * loadPolicyList starts a coroutine under the base class's job and waits for the service response.
 * It then maps that response to loadSucc or to loadFail with a code from 0 to 3, and hides the
 * loading indicator at the end.
 */
package com.welremex.shdr_sdk.main.inspecting.contract

import android.content.Context
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BasePresenterImpl
import com.welremex.shdr_sdk.exception.handleException
import com.welremex.shdr_sdk.service.PolicyListService
import com.welremex.shdr_sdk.service.ServiceManager
import com.welremex.shdr_sdk.utils.RequestUtils
import com.welremex.shdr_sdk.utils.launchUI
import com.welremex.shdr_sdk.utils.withContextCommonPool

/**
 * @package com.welremex.shdr_sdk.main.inspecting.contract
 * 在检查实现
 */
class InspectingPresenter(private val context: Context) :
    BasePresenterImpl<IInspectingView>(),
    IInspectingPresenter {
    private val service: PolicyListService =
        ServiceManager.getInstance().createService(PolicyListService::class.java)

    override fun loadPolicyList() {
        launchUI(job) {
            try {
                val policyListBody =
                    withContextCommonPool {
                        // blockingFirst waits for the first emitted response; a stream error or an
                        // empty stream throws, and the catch below reports that as code 3.
                        service.getPolicyList(
                            RequestUtils.createPolicyListRequest("1")
                        ).blockingFirst()
                    }
                view.run {
                    if (policyListBody.isSuccess && policyListBody.data != null) {
                        loadSucc(policyListBody.data!!)
                    } else if (policyListBody.isServerBusy) {
                        // Server busy is tested before token expiry, so a body with both flags set
                        // gives code 1 here rather than 0.
                        loadFail(
                            1,
                            context.resources.getString(R.string.server_busy_tpsl)
                        )
                    } else if (policyListBody.isTokenOverDue) {
                        loadFail(
                            0,
                            context.resources.getString(R.string.re_login_tpsl)
                        )
                    } else {
                        loadFail(
                            2,
                            context.resources.getString(R.string.data_abnormal_list_tpsl)
                        )
                    }
                }
            } catch (e: Throwable) {
                view.loadFail(3, e.handleException().message)
            } finally {
                // Runs after success, after each failure branch and after a thrown error, so every
                // outcome hides the loading indicator.
                view.hideLoading()
            }
        }
    }
}
