/*
 * Loads the pending policy list and passes the result to an IPendingView, with the same flow as
 * InspectingPresenter but request argument "0". The call runs in a coroutine under the base job.
 * Its outcome becomes loadSucc or loadFail with a code from 0 to 3, followed by hideLoading.
 */
package com.welremex.shdr_sdk.main.pending.contract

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
 * @package com.welremex.shdr_sdk.main.pending.contract
 * 待核保实现
 */
class PendingPresenter(private val context: Context) : BasePresenterImpl<IPendingView>(), IPendingPresenter {
    private val service: PolicyListService =
        ServiceManager.getInstance().createService(PolicyListService::class.java)

    override fun loadPolicyList() {
        launchUI(job) {
            try {
                val listBody =
                    withContextCommonPool {
                        service.getPolicyList(
                            RequestUtils.createPolicyListRequest("0")
                        ).blockingFirst()
                    }

                view.run {
                    if (listBody.isSuccess && listBody.data != null) {
                        loadSucc(listBody.data!!)
                    } else if (listBody.isTokenOverDue) {
                        loadFail(0, context.resources.getString(R.string.re_login_tpsl))
                    } else if (listBody.isServerBusy) {
                        loadFail(1, context.resources.getString(R.string.server_busy_tpsl))
                    } else {
                        loadFail(2, context.resources.getString(R.string.data_abnormal_list_tpsl))
                    }

                }
            } catch (e: Throwable) {
                // Anything thrown by the request, by blockingFirst or by a view callback inside
                // the try ends here as code 3, with the handled exception's message.
                view.loadFail(3, e.handleException().message)
            } finally {
                view.hideLoading()
            }
        }
    }
}
