package com.welremex.shdr_sdk.service.model

import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.exception.handleException
import com.welremex.shdr_sdk.service.model.TrialNotifyRequest
import com.welremex.shdr_sdk.utils.RequestUtils
import com.welremex.shdr_sdk.utils.withContextCommonPool

/**
 * 试听结果授权接口
 */
suspend fun RecordPresenter.trialFinishNotify(request:TrialNotifyRequest){
    try {
        val requestBody = RequestUtils.createRequest(request)
        // blockingFirst waits for the first emission, and an empty or failed stream throws into
        // the catch below.
        val response = withContextCommonPool{service.trialFinishNotify(requestBody).blockingFirst()}

        // Unlike savePreCheck, success here does not require non-null data.
        if(response.isSuccess()){
            view.trialFinishNotifySucc()
        } else {
            when {
                response.isTokenOverDue() -> view.trialFinishNotifyFail(context.resources.getString(R.string.re_login_tpsl))
                response.isServerBusy() -> view.trialFinishNotifyFail(context.resources.getString(R.string.server_busy_tpsl))
                else -> view.trialFinishNotifyFail(context.resources.getString(R.string.data_abnormal_tpsl))
            }
        }


    } catch (throwable: Throwable) {
        val exception = handleException(throwable)
        view.trialFinishNotifyFail(exception.message)
    }
}
