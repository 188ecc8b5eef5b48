/*
 * Fetches a policy's detail list and its app configuration and hands both to the view together.
 * Both requests start before either is awaited, so neither waits for the other to begin. The view
 * gets loadSucc only when both succeed with data; any other outcome or thrown error goes to
 * loadFail.
 */
package com.welremex.shdr_sdk.rectify.fragment.contract

import com.welremex.shdr_sdk.base.BasePresenterImpl
import com.welremex.shdr_sdk.exception.handleException
import com.welremex.shdr_sdk.service.ConfigService
import com.welremex.shdr_sdk.service.PolicyDetailService
import com.welremex.shdr_sdk.service.ServiceManager
import com.welremex.shdr_sdk.utils.Configs
import com.welremex.shdr_sdk.utils.RequestUtils
import com.welremex.shdr_sdk.utils.asyncCommonPool
import com.welremex.shdr_sdk.utils.launchUI

class RectifyPolicyDetailPresenter : BasePresenterImpl<RectifyPolicyDetailContract.IRectifyPolicyDetailView>(), RectifyPolicyDetailContract.IRectifyPolicyDetailPresenter {

    private val service = ServiceManager.getInstance().createService(PolicyDetailService::class.java)
    private val configService = ServiceManager.getInstance().createService(ConfigService::class.java)

    override fun loadPolicyDetail(nums: String, recordType: String, configCodes: String) {
        launchUI(job) {
            try {
                val getCurrentCustomerResponse = asyncCommonPool { service.getPolicyDetail(RequestUtils.createPolicyDetailRequest(nums)).blockingFirst() }
                // The configuration lookup reads the agent code from the shared Configs state, so
                // it depends on Configs.agentInfo already holding the current agent.
                val getConfiguration = asyncCommonPool { configService.getConfigByPolicyNew(nums, Configs.agentInfo.agentCode, "APP_CONFIG").blockingFirst() }
                val response = getCurrentCustomerResponse.await()

                // The detail result is awaited first; if that await throws, the catch runs and the
                // configuration result is never awaited.
                val responseConfig = getConfiguration.await()
                if (response.isSuccess&&response.data!=null&&responseConfig.isSuccess&&responseConfig.data!=null) {
                    view.loadSucc(response.data, responseConfig.data)
                } else {
                    // One failed or data-less response from either call is enough to end here, and
                    // loadFail is called with no message text.
                    view.loadFail("")
                }

            } catch (e: Throwable) {
                view.loadFail(handleException(e).message)
            }
        }
    }
}
