/*
 * Runs four server requests (room creation, SMS sending, SMS verification and verify-session
 * lookup) and reports each outcome to the attached view through a matching success or fail
 * callback. Each method wraps its model with RequestUtils.createRequest and waits on the first
 * emission of the returned Rx stream inside withContextCommonPool, all within a coroutine started
 * by launchUI on job. It then reads the response flags to choose the callback. The first three
 * calls go through remoteService and getVerifySession goes through service. Any thrown error is
 * turned into a message by handleException and sent to the fail callback.
 */
package com.welremex.shdr_sdk.rectify.fragment.contract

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
import com.welremex.shdr_sdk.service.model.VerifySMSRequest
import com.welremex.shdr_sdk.utils.RequestUtils
import com.welremex.shdr_sdk.utils.launchUI
import com.welremex.shdr_sdk.utils.withContextCommonPool

class RectifyPresenter(private val context: Context) :
    BasePresenterImpl<IRectifyView>(),
    IRectifyPresenter {
    /**
     * Within this class, only getVerifySession uses this service; the other three methods call
     * remoteService.
     */
    val service = ServiceManager.getInstance().createService(RecordService::class.java)
    private val remoteService =
        AIServiceManager.getInstance().createService(MeetingService::class.java)
    /**
     * Success needs both isSuccess and non-null data. A successful response with null data falls
     * through to the token and busy checks, then to the server message or the generic
     * abnormal-data text. Token expiry is tested before server-busy, so a response with both flags
     * gets the re-login text.
     */
    override fun createRoom(request: CreateRoomRequest) {
        launchUI(job) {
            try {
                val response =
                    withContextCommonPool {
                        // blockingFirst waits for the first item and rethrows a stream error,
                        // which the catch below reports through createRoomFail.
                        remoteService.createRoom(RequestUtils.createRequest(request)).blockingFirst()
                    }
                val data = response.data
                if (response.isSuccess && data != null) {
                    view.createRoomSucc(data)
                } else if (response.isTokenOverDue) {
                    view.createRoomFail(context.resources.getString(R.string.re_login_tpsl))
                } else if (response.isServerBusy) {
                    view.createRoomFail(context.resources.getString(R.string.server_busy_tpsl))
                } else {
                    view.createRoomFail(
                        response.message
                            ?: context.resources.getString(R.string.data_abnormal_tpsl),
                    )
                }
            } catch (throwable: Throwable) {
                view.createRoomFail(throwable.handleException().message)
            }
        }
    }

    override fun sendSMS(
        sessionId: String,
        request: SendSMSRequest,
        isResend: Boolean,
    ) {
        // A resend skips showing the loading indicator, yet the finally block still calls
        // hideLoading for every outcome.
        if (!isResend) {
            view.showLoading("加载中")
        }
        launchUI(job) {
            try {
                val response =
                    withContextCommonPool {
                        remoteService.sendSMS(sessionId, RequestUtils.createRequest(request)).blockingFirst()
                    }
                // Only isSuccess decides here, and any response data is ignored. A failed response
                // without a message falls back to the fixed literal text.
                if (response.isSuccess) {
                    view.sendSMSSucc()
                } else {
                    view.sendSMSFail(response.message ?: "发送验证码失败，请稍后重试")
                }
            } catch (throwable: Throwable) {
                view.sendSMSFail(throwable.handleException().message)
            } finally {
                view.hideLoading()
            }
        }
    }

    override fun verifySMS(
        sessionId: String,
        request: VerifySMSRequest,
    ) {
        launchUI(job) {
            try {
                val response =
                    withContextCommonPool {
                        remoteService.verifySMS(sessionId, RequestUtils.createRequest(request)).blockingFirst()
                    }
                val data = response.data
                // A successful response whose data has pass set to false is still reported as a
                // failure. It carries the server message, or the fixed literal text when the
                // message is null.
                if (response.isSuccess && data != null && data.pass) {
                    view.verifySMSSucc(data)
                } else {
                    view.verifySMSFail(response.message ?: "验证码输入错误")
                }
            } catch (throwable: Throwable) {
                view.verifySMSFail(throwable.handleException().message)
            }
        }
    }

    override fun getVerifySession(request: LocalVerifySessionRequest) {
        // The loading indicator is shown before the coroutine starts, and the finally block hides
        // it whether the request succeeds, fails or throws.
        view.showLoading("加载中")
        launchUI(job) {
            try {
                val response =
                    withContextCommonPool {
                        service.getVerifySession(RequestUtils.createRequest(request)).blockingFirst()
                    }
                val data = response.data
                // The branch order matches createRoom: data present, then token expiry, then
                // server busy, then the message or generic text.
                if (response.isSuccess && data != null) {
                    view.getVerifySessionSucc(data)
                } else if (response.isTokenOverDue) {
                    view.getVerifySessionFail(context.resources.getString(R.string.re_login_tpsl))
                } else if (response.isServerBusy) {
                    view.getVerifySessionFail(context.resources.getString(R.string.server_busy_tpsl))
                } else {
                    view.getVerifySessionFail(
                        response.message
                            ?: context.resources.getString(R.string.data_abnormal_tpsl),
                    )
                }
            } catch (throwable: Throwable) {
                view.getVerifySessionFail(throwable.handleException().message)
            } finally {
                view.hideLoading()
            }
        }
    }
}
