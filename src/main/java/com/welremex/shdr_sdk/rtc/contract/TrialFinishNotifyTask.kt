package com.welremex.shdr_sdk.rtc.contract

import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.exception.handleException
import com.welremex.shdr_sdk.service.model.TrialNotifyRequest
import com.welremex.shdr_sdk.utils.RequestUtils
import com.welremex.shdr_sdk.utils.withContextCommonPool

suspend fun trialFinishNotifyTask(presenter: MeetingPresenter, request: TrialNotifyRequest) {
    try {
        val requestBody = RequestUtils.createRequest(request)
        // Only the blocking call moves to the common pool; view callbacks run in the caller's
        // context.
        val response = withContextCommonPool {
            presenter.service.trialFinishNotify(requestBody).blockingFirst()
        }
        if (response.isSuccess()){
            presenter.view.trialFinishNotifySucc()
        }else{
            // Token expiry is checked before server busy; any other failure gets the data-abnormal
            // message.
            when {
                response.isTokenOverDue() -> presenter.view.trialFinishNotifyFail(
                        presenter.context.resources.getString(R.string.re_login_tpsl)
                )
                response.isServerBusy() -> presenter.view.trialFinishNotifyFail(
                        presenter.context.resources.getString(R.string.server_busy_tpsl)
                )
                else -> presenter.view.trialFinishNotifyFail(
                        presenter.context.resources.getString(R.string.data_abnormal_tpsl)
                )
            }
        }
    }catch (e:Throwable){
        // Errors thrown by the call land here as a failure message.
        presenter.view.trialFinishNotifyFail(e.handleException().message)
    }
}
