package com.welremex.shdr_sdk.rtc.contract

import com.elvishew.xlog.XLog
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.exception.handleException
import com.welremex.shdr_sdk.service.model.SavePreResultRequest
import com.welremex.shdr_sdk.utils.RequestUtils
import com.welremex.shdr_sdk.utils.withContextCommonPool

/**
 * 保存预检结果
 */
internal suspend fun savePreCheckCoroutine(request: SavePreResultRequest,presenter: MeetingPresenter){

    try {
        val requestBody = RequestUtils.createRequest(request)
        val resp = withContextCommonPool {
            savePreCheckResponse(presenter,requestBody)
        }
        // On success, loading is only hidden and a log written; the view gets no success callback.
        if (resp.isSuccess() && resp.data != null){
            presenter.view.hideLoading()
            XLog.e("预检结果保存成功")
        }else if(resp.isServerBusy()){
            presenter.view.hideLoading()
            presenter.view.savePreResultFail(presenter.context.resources.getString(R.string.server_busy_tpsl))
        }else if (resp.isTokenOverDue()){
            presenter.view.hideLoading()
            presenter.view.savePreResultFail(presenter.context.resources.getString(R.string.re_login_tpsl))
        }else{
            presenter.view.hideLoading()
            // Uses the server message, or data_abnormal_tpsl when the message is null.
            presenter.view.savePreResultFail(resp.message?:presenter.context.resources.getString(R.string.data_abnormal_tpsl))
        }
    }catch (e: Throwable){
        // Every path hides loading, including exceptions from building the request or the call.
        presenter.view.hideLoading()
        presenter.view.savePreResultFail(e.handleException().message)
    }

}
