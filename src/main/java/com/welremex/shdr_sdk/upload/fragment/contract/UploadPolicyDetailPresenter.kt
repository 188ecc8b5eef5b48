/*
 * Fetches a policy's detail items and its app configuration at the same time, then hands both to
 * the view together or reports a single failure.
 */
package com.welremex.shdr_sdk.upload.fragment.contract

import com.welremex.shdr_sdk.base.BasePresenterImpl
import com.welremex.shdr_sdk.exception.handleException
import com.welremex.shdr_sdk.service.ConfigService
import com.welremex.shdr_sdk.service.PolicyDetailService
import com.welremex.shdr_sdk.service.ServiceManager
import com.welremex.shdr_sdk.utils.Configs
import com.welremex.shdr_sdk.utils.RequestUtils
import com.welremex.shdr_sdk.utils.asyncCommonPool
import com.welremex.shdr_sdk.utils.launchUI

class UploadPolicyDetailPresenter :
    BasePresenterImpl<IUploadPolicyDetailView>(), IUploadPolicyDetailPresenter {

    private val service: PolicyDetailService =
        ServiceManager.getInstance().createService(PolicyDetailService::class.java)
    private val configService: ConfigService =
        ServiceManager.getInstance().createService(ConfigService::class.java)

    override fun loadPolicyDetail(nums: String, recordType: String, configCodes: String) {
        launchUI(job) {
            kotlin.runCatching {
                // Both async blocks start before either await, so the two requests overlap, and
                // each blockingFirst waits inside its own block.
                val detail = asyncCommonPool {
                    service.getPolicyDetail(RequestUtils.createPolicyDetailRequest(nums)).blockingFirst()
                }

                val config = asyncCommonPool {
                    configService.getConfigByPolicyNew(nums,Configs.agentInfo.agentCode, "APP_CONFIG").blockingFirst()
                }

                val detailResponse = detail.await()
                val configResponse = config.await()
                // Success needs both responses flagged successful with non-null data; if either
                // check fails, the view gets an empty message and neither result.
                if (detailResponse.isSuccess && detailResponse.data != null && configResponse.isSuccess && configResponse.data != null) {
                    view.loadSucc(detailResponse.data!!,configResponse.data!!)
                } else {
                    view.loadFail("")
                }

            }.onFailure {
                // Exceptions from either request or from await end up here, and handleException
                // turns them into the message for the view.
                view.loadFail(handleException(it).message)
            }
        }
    }
}
