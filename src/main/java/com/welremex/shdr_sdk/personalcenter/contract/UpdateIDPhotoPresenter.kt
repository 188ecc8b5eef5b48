/*
 * Loads an agent's certificate details and uploads an updated certificate with photos, each in a
 * coroutine launched with the presenter's `job`. Both methods follow the same path: show loading
 * on the view, run the blocking service call through withContextCommonPool, then report success or
 * failure back to the view. A failure message comes from the response when it has one, else from a
 * fallback string, and loading is hidden in every case.
 */
package com.welremex.shdr_sdk.personalcenter.contract

import android.content.Context

import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BasePresenterImpl
import com.welremex.shdr_sdk.exception.handleException
import com.welremex.shdr_sdk.personalcenter.service.PersonalCenterService
import com.welremex.shdr_sdk.service.ServiceManager
import com.welremex.shdr_sdk.utils.RequestUtils
import com.welremex.shdr_sdk.utils.launchUI
import com.welremex.shdr_sdk.utils.withContextCommonPool

import okhttp3.MediaType

class UpdateIDPhotoPresenter(private val context: Context) : BasePresenterImpl<IUpdateIDPhotoView>(), IUpdateIDPhotoPresenter {

    /**
     * Created once per presenter and shared by both requests.
     */
    private val personalCenterService = ServiceManager.getInstance().createService(PersonalCenterService::class.java)

    override fun getAgentCertiInfoFromHM(agentCode: String, certiTypes: String?) {
        view.showLoading("加载中")
        launchUI(job) {
            try {
                val response = withContextCommonPool {
                    personalCenterService.getAgentCertiInfoFromHM(agentCode, certiTypes).blockingFirst()
                }
                // Success needs both the flag and non-null data, so a successful response with no
                // data is reported as a failure.
                if (response.isSuccess && response.data != null) {
                    view.getAgentCertiInfoFromHMSucc(response.data!!)
                } else {
                    view.getAgentCertiInfoFromHMFail(
                            response.message ?: context.resources.getString(R.string.data_abnormal_tpsl))
                }
            } catch (e: Exception) {
                // Errors from the request or from blockingFirst are turned into a view message by
                // handleException.
                view.getAgentCertiInfoFromHMFail(e.handleException().message)
            } finally {
                // Runs after success, failure or an exception, so loading never stays shown.
                view.hideLoading()
            }
        }
    }

    override fun submit(agentCode: String,
                        certiType: Int,
                        effectiveEndDate: String,
                        longEffective: Boolean,
                        filePaths: ArrayList<String>,
                        types: ArrayList<MediaType>) {
        view.showLoading("加载中")
        launchUI(job) {
            try {

                // Every field is sent as text, for example certiType 2 becomes "2" and
                // longEffective true becomes "true".
                val maps = HashMap<String, String>()
                maps["agentCode"] = agentCode
                maps["certiType"] = certiType.toString()
                maps["effectiveEndDate"] = effectiveEndDate
                maps["longEffective"] = longEffective.toString()

                val response = withContextCommonPool {
                    // The files go under the part name "photos", with filePaths and types passed
                    // together.
                    personalCenterService.updateAgentCertiInfo(
                            RequestUtils.createFileMultipartRequest(
                                    maps, filePaths, "photos", types)).blockingFirst()
                }
                if (response.isSuccess && response.data != null) {
                    view.submitSucc()
                } else {
                    view.submitFail(response.message ?: "上传失败")
                }
            } catch (e: Exception) {
                view.submitFail(e.handleException().message)
            } finally {
                view.hideLoading()
            }
        }
    }
}
