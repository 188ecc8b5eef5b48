/*
 * Loads the finished policy list and reports the result to the view, either as a success carrying
 * the list or as a failure with a numeric type and a localized message. The service call is made
 * inside launchUI(job). Its observable is drained with blockingFirst inside withContextCommonPool,
 * and the response flags are then checked in order. Any thrown error becomes type 3, and
 * hideLoading is called after every outcome.
 */
package com.welremex.shdr_sdk.main.finished.contract

import android.content.Context
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BasePresenterImpl
import com.welremex.shdr_sdk.exception.handleException
import com.welremex.shdr_sdk.service.PolicyListService
import com.welremex.shdr_sdk.service.ServiceManager
import com.welremex.shdr_sdk.utils.RequestUtils
import com.welremex.shdr_sdk.utils.launchUI
import com.welremex.shdr_sdk.utils.withContextCommonPool

class FinishedPresenter(
    private val context: Context
) : BasePresenterImpl<IFinishedView>(), IFinishedPresenter {

    /**
     * Created once per presenter and reused for every load.
     */
    private val service =
        ServiceManager.getInstance().createService(PolicyListService::class.java)

    /**
     * Failure codes are 0 for token overdue, 1 for server busy, 2 for any other unsuccessful
     * response and 3 for an exception. The success branch needs non-null data, so a response with
     * isSuccess true but null data reports type 2 unless the token or busy flag is set.
     */
    override fun loadPolicyList() {
        launchUI(job) {
            try {
                // blockingFirst waits for the first emitted response, so that wait sits inside
                // withContextCommonPool rather than directly in the launchUI block.
                val response = withContextCommonPool {
                    // second parameter keeps its default value
                    service.getPolicyList(RequestUtils.createPolicyListRequest("2", includingLocalFinished = true))
                        .blockingFirst()
                }
                when {
                    //加载成功
                    response.isSuccess && response.data != null ->
                        view.loadSucc(response.data)
                    //token超时
                    response.isTokenOverDue ->
                        view.loadFail(
                            0,
                            context.resources.getString(R.string.re_login_tpsl)
                        )
                    //服务器繁忙
                    response.isServerBusy ->
                        view.loadFail(
                            1,
                            context.resources.getString(R.string.server_busy_tpsl)
                        )
                    //服务器异常或者其他业务异常
                    else ->
                        view.loadFail(
                            2,
                            context.resources.getString(R.string.data_abnormal_list_tpsl)
                        )
                }

            } catch (e: Throwable) {
                // Covers errors from the service call and from blockingFirst, so these get their
                // own type, 3.
                val info = e.handleException()
                view.loadFail(3, info.message)
            } finally {
                // Runs on success, failure and exception alike, so the view's loading state is
                // always dismissed.
                view.hideLoading()
            }

        }
    }

}
