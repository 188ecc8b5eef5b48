/*
 * Loads an agent's certificate info and reports it through IPersonalCenterView. The request shows
 * a loading indicator, runs the service call inside launchUI, sends the result to the success or
 * failure callback, and hides the indicator whatever the outcome.
 */
package com.welremex.shdr_sdk.personalcenter.contract

import android.content.Context

import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BasePresenterImpl
import com.welremex.shdr_sdk.exception.handleException
import com.welremex.shdr_sdk.personalcenter.service.PersonalCenterService
import com.welremex.shdr_sdk.service.ServiceManager
import com.welremex.shdr_sdk.utils.launchUI
import com.welremex.shdr_sdk.utils.withContextCommonPool

/**
 * 个人中心共用Presenter
 */
class PersonalCenterPresenter(private val context: Context)
    :BasePresenterImpl<IPersonalCenterView>(),IPersonalCenterPresenter {


    /**
     * Created once per presenter and reused for every request.
     */
    private val personalCenterService =
        ServiceManager.getInstance().createService(PersonalCenterService::class.java)

    /**
     * 获取证件信息
     */
    override fun getAgentCertiInfoFromTpsl(agentCode: String, certiTypes: String?) {
        view.showLoading("加载中")

        launchUI(job){
            try {
                // RxJava's blockingFirst waits for the first emitted response and throws if the
                // stream errors or ends empty.
                val response = withContextCommonPool {
                    personalCenterService.getAgentCertiInfoFromTpsl(agentCode,certiTypes)
                        .blockingFirst()
                }
                val agentCertiInfo = response.data

                // A success flag with null data still counts as failure, and a null message falls
                // back to the data_abnormal_tpsl string.
                if (response.isSuccess && agentCertiInfo != null)
                    view.getAgentCertiInfoFromTpslSucc(agentCertiInfo)
                else view.getAgentCertiInfoFromTpslFail(response.message?:context.resources.getString(R.string.data_abnormal_tpsl))

            }catch (e:Exception){
                view.getAgentCertiInfoFromTpslFail(e.handleException().message)
            }
            finally {
                // Runs after either callback or an exception, so the loader is hidden on every
                // outcome.
                view.hideLoading()
            }
        }
    }
}
