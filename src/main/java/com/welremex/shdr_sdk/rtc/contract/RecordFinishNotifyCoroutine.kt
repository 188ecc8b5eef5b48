package com.welremex.shdr_sdk.rtc.contract

import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.exception.handleException
import com.welremex.shdr_sdk.service.model.RecordFinishNotifyResponse
import com.welremex.shdr_sdk.service.model.RecordNotifyRequest
import com.welremex.shdr_sdk.utils.RequestUtils
import com.welremex.shdr_sdk.utils.withContextCommonPool

/**
 * 录屏结束通知
 */
internal suspend fun recordFinishNotifyCoroutine(request: RecordNotifyRequest,
    presenter: MeetingPresenter){
    try {
        val requestBody = RequestUtils.createRequest(request)
        // The blocking request runs inside withContextCommonPool; every view call below happens
        // only after it returns.
        val resp = withContextCommonPool {
            recordFinishNotifyResponse(presenter,requestBody)
        }
        // Success also needs non-null data; a success with null data falls through to the generic
        // failure branch.
        if (resp.isSuccess() && resp.data != null){
            presenter.view.hideLoading()
            // The cast assumes data is a RecordFinishNotifyResponse; any other type throws and is
            // caught below.
            presenter.view.recordFinishNotifySucc((resp.data!! as RecordFinishNotifyResponse).contNo)
        }else if(resp.isServerBusy()){
            presenter.view.hideLoading()
            presenter.view.recordFinishNotifyFail(presenter.context.resources.getString(R.string.server_busy_tpsl))
        }else if (resp.isTokenOverDue()){
            presenter.view.hideLoading()
            presenter.view.recordFinishNotifyFail(presenter.context.resources.getString(R.string.re_login_tpsl))
        }else{
            presenter.view.hideLoading()
            presenter.view.recordFinishNotifyFail(resp.message?:presenter.context.resources.getString(R.string.data_abnormal_tpsl))
        }
    }catch (e: Throwable){
        // Any failure, including building the request, still hides loading and reports a failure.
        presenter.view.hideLoading()
        presenter.view.recordFinishNotifyFail(e.handleException().message)
    }
}
