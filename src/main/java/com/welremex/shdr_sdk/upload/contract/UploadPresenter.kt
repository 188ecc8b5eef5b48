/*
 * Drives the upload and verification steps of a recording flow and reports each outcome to an
 * IUploadView. Each operation starts a coroutine with launchUI tied to job. Inside it,
 * withContextCommonPool runs a blocking RxJava call through blockingFirst, and the result is
 * mapped to a paired success or failure callback on the view. RecordService (service) handles
 * upload, re-record and session lookup, while MeetingService (remoteService) handles rooms and
 * SMS. Failure text comes from server-busy, token-expiry or default string resources, or from the
 * response message, and thrown errors pass through handleException. The only mutable state is
 * alReadyRerecordSet, which lets repeated re-record requests for one contNo succeed without
 * another network call.
 */
package com.welremex.shdr_sdk.upload.contract

import android.content.Context
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BasePresenterImpl
import com.welremex.shdr_sdk.exception.handleException
import com.welremex.shdr_sdk.service.AIServiceManager
import com.welremex.shdr_sdk.service.MeetingService
import com.welremex.shdr_sdk.service.RecordService
import com.welremex.shdr_sdk.service.ServiceManager
import com.welremex.shdr_sdk.service.model.CreateRoomRequest
import com.welremex.shdr_sdk.service.model.LocalVerifySessionRequest
import com.welremex.shdr_sdk.service.model.SendSMSRequest
import com.welremex.shdr_sdk.service.model.UploadInfoRequest
import com.welremex.shdr_sdk.service.model.UploadNotifyRequest
import com.welremex.shdr_sdk.service.model.VerifySMSRequest
import com.welremex.shdr_sdk.utils.FileUtils
import com.welremex.shdr_sdk.utils.RequestUtils
import com.welremex.shdr_sdk.utils.launchUI
import com.welremex.shdr_sdk.utils.withContextCommonPool

class UploadPresenter(val context: Context) : BasePresenterImpl<IUploadView>(),
    IUploadPresenter {

    private val service = ServiceManager.getInstance().createService(RecordService::class.java)

    private val remoteService =
        AIServiceManager.getInstance().createService(MeetingService::class.java)

    //已经调用过重录接口的业务编号列表
    private var alReadyRerecordSet = HashSet<String>()


    override fun uploadNotify(
        request: UploadNotifyRequest,
        infoRequest: UploadInfoRequest,
        srcFilePath: String,
        zipFilePath: String
    ) {
        // The loading shown here is hidden in the finally block, so it closes on success, on a
        // failed response and on a thrown exception alike.
        view.showLoading("初始化中...")
        launchUI(job) {
            try {
                val infoBody = RequestUtils.createRequest(infoRequest)
                // Zipping and the upload-info request run together on the background pool in that
                // order. If zipFiles throws, the info request is never sent and the catch block
                // reports the error.
                val uploadInfoResponse = withContextCommonPool {
                    FileUtils.zipFiles(srcFilePath, zipFilePath)
                    service.getUploadInfoOss(infoBody).blockingFirst()
                }
                // The notify request is sent only when the upload-info call succeeded with
                // non-null data. A failed info call ends the flow here with a single failure
                // callback.
                if (!uploadInfoResponse.isSuccess || uploadInfoResponse.data == null) {
                    // Server busy is checked before token expiry. A response flagged as both is
                    // therefore reported as busy.
                    if (uploadInfoResponse.isServerBusy) {
                        view.uploadNotifyFail(context.resources.getString(R.string.server_busy_tpsl))
                    } else if (uploadInfoResponse.isTokenOverDue) {
                        view.uploadNotifyFail(context.resources.getString(R.string.re_login_tpsl))
                    } else {
                        view.uploadNotifyFail(
                            uploadInfoResponse.message
                                ?: context.resources.getString(R.string.data_abnormal_tpsl)
                        )
                    }
                } else {
                    val body = RequestUtils.createRequest(request)
                    val response = withContextCommonPool {
                        service.uploadNotify(body).blockingFirst()
                    }
                    if (response.isSuccess && response.data != null) {
                        // The success callback carries the data from the upload-info response. The
                        // notify response's data is only checked for non-null.
                        view.uploadNotifySucc(uploadInfoResponse.data)
                    } else if (response.isServerBusy) {
                        view.uploadNotifyFail(context.resources.getString(R.string.server_busy_tpsl))
                    } else if (response.isTokenOverDue) {
                        view.uploadNotifyFail(context.resources.getString(R.string.re_login_tpsl))
                    } else {
                        view.uploadNotifyFail(
                            response.message ?: context.resources.getString(R.string.data_abnormal_tpsl)
                        )
                    }
                }
            } catch (t: Throwable) {
                view.uploadNotifyFail(t.handleException().message)
            } finally {
                view.hideLoading()
            }
        }
    }


    override fun reRecordNotify(request: UploadNotifyRequest) {
        // A contNo already recorded reports success at once, with no loading indicator and no
        // request. The set lives only in this presenter instance, so a new presenter sends the
        // request again.
        if (alReadyRerecordSet.contains(request.contNo)) {
            view.reRecordNotifySucc()
            return
        }
        view.showLoading("处理中...")
        launchUI(job) {
            try {
                val body = RequestUtils.createRequest(request)
                val response = withContextCommonPool {
                    service.reRecordNotify(body).blockingFirst()
                }
                if (response.isSuccess && response.data != null) {
                    // contNo is stored only after a successful response with data. Any failure or
                    // exception leaves it out, so a later call retries the server.
                    alReadyRerecordSet.add(request.contNo)
                    view.reRecordNotifySucc()
                } else if (response.isServerBusy) {
                    view.reRecordNotifyFail(context.resources.getString(R.string.server_busy_tpsl))
                } else if (response.isTokenOverDue) {
                    view.reRecordNotifyFail(context.resources.getString(R.string.re_login_tpsl))
                } else {
                    view.reRecordNotifyFail(response.message ?: context.resources.getString(R.string.data_abnormal_tpsl))
                }
            } catch (t: Throwable) {
                view.reRecordNotifyFail(t.handleException().message)
            } finally {
                view.hideLoading()
            }
        }
    }


    /**
     * No loading indicator is shown here and there is no finally block. Unlike the upload methods,
     * token expiry is checked before server busy.
     */
    override fun createRoom(request: CreateRoomRequest) {
        launchUI(job) {
            try {
                val response = withContextCommonPool {
                    remoteService.createRoom(RequestUtils.createRequest(request)).blockingFirst()
                }
                if (response.isSuccess && response.data != null) {
                    view.createRoomSucc(response.data)
                } else if (response.isTokenOverDue) {
                    view.createRoomFail(context.resources.getString(R.string.re_login_tpsl))
                } else if (response.isServerBusy) {
                    view.createRoomFail(context.resources.getString(R.string.server_busy_tpsl))
                } else {
                    view.createRoomFail(
                        response.message ?: context.resources.getString(R.string.data_abnormal_tpsl)
                    )
                }
            } catch (t: Throwable) {
                view.createRoomFail(t.handleException().message)
            }
        }
    }

    override fun sendSMS(sessionId: String, request: SendSMSRequest, isResend: Boolean) {
        // A resend skips showing the loading indicator, but hideLoading in the finally block still
        // runs on every call.
        if (!isResend) {
            view.showLoading("加载中")
        }
        launchUI(job) {
            try {
                val response = withContextCommonPool {
                    remoteService.sendSMS(sessionId, RequestUtils.createRequest(request))
                        .blockingFirst()
                }
                // Success depends only on isSuccess, and data is not inspected. Failures fall back
                // to a fixed message rather than the busy or token resources.
                if (response.isSuccess) {
                    view.sendSMSSucc()
                } else {
                    view.sendSMSFail(response.message ?: "发送验证码失败，请稍后重试")
                }
            } catch (t: Throwable) {
                view.sendSMSFail(t.handleException().message)
            } finally {
                view.hideLoading()
            }
        }
    }

    override fun verifySMS(sessionId: String, request: VerifySMSRequest) {
        launchUI(job) {
            try {
                val response = withContextCommonPool {
                    remoteService.verifySMS(sessionId, RequestUtils.createRequest(request))
                        .blockingFirst()
                }
                // All three conditions must hold: the call succeeded, data is non-null, and
                // data.pass is true. Any other response, including server busy or token expiry, is
                // reported with the same fixed wrong-code message. Only thrown errors produce a
                // different text.
                if (response.isSuccess && response.data != null && response.data.pass) {
                    view.verifySMSSucc(response.data)
                } else {
                    view.verifySMSFail("验证码输入错误")
                }
            } catch (t: Throwable) {
                view.verifySMSFail(t.handleException().message)
            }
        }
    }

    /**
     * Loading is shown unconditionally and hidden in the finally block, as in uploadNotify.
     */
    override fun getVerifySession(request: LocalVerifySessionRequest) {
        view.showLoading("加载中")
        launchUI(job) {
            try {
                val response = withContextCommonPool {
                    service.getVerifySession(RequestUtils.createRequest(request)).blockingFirst()
                }
                if (response.isSuccess && response.data != null) {
                    view.getVerifySessionSucc(response.data)
                } else if (response.isTokenOverDue) {
                    view.getVerifySessionFail(context.resources.getString(R.string.re_login_tpsl))
                } else if (response.isServerBusy) {
                    view.getVerifySessionFail(context.resources.getString(R.string.server_busy_tpsl))
                } else {
                    // The final fallback always uses the data-abnormal resource and ignores any
                    // message the server returned, unlike uploadNotify and createRoom.
                    view.getVerifySessionFail(
                        context.resources.getString(R.string.data_abnormal_tpsl)
                    )
                }
            } catch (t: Throwable) {
                // The exception's handled message is passed on as is. The view must therefore cope
                // with whatever text handleException produces.
                view.getVerifySessionFail(t.handleException().message)
            } finally {
                view.hideLoading()
            }
        }
    }
}
