/*
 * Checks an agent's certificate state through the personal center service and reports the result
 * to the attached view. The request runs inside launchUI, tied to the presenter's job, and the
 * outcome becomes either a model or a message string for the view.
 */
package com.welremex.shdr_sdk.main.contract

import android.content.Context

import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BasePresenterImpl
import com.welremex.shdr_sdk.exception.handleException
import com.welremex.shdr_sdk.personalcenter.service.PersonalCenterService
import com.welremex.shdr_sdk.service.ServiceManager
import com.welremex.shdr_sdk.utils.launchUI
import com.welremex.shdr_sdk.utils.withContextCommonPool

class MainTabPresenter(private val context: Context) : BasePresenterImpl<IMainTabView>(),
    IMainTabPresenter {
    private val personalCenterService =
        ServiceManager.getInstance().createService(
            PersonalCenterService::class.java
        )


    override fun checkAgentCertiInfoState(agentCode: String) {
        launchUI(job) {
            try {
                // blockingFirst waits for the first emitted response inside withContextCommonPool
                // rather than in the launchUI block itself, and any error it throws reaches the
                // catch below.
                val res = withContextCommonPool {
                    personalCenterService.checkAgentCertiInfoState(agentCode).blockingFirst()
                }
                // A success flag with null data still counts as failure; the server message is
                // used, or the localized fallback string when that message is null.
                if (res.isSuccess && null != res.data)
                    view.checkAgentCertiInfoStateSucc(res.data!!)
                else
                    view.checkAgentCertiInfoStateFail(
                        res.message ?: context.resources.getString(R.string.data_abnormal_tpsl)
                    )
            } catch (e: Exception) {
                // handleException turns any exception into something with a message, so the view
                // always receives a string.
                view.checkAgentCertiInfoStateFail(e.handleException().message)
            }
        }
    }
}
