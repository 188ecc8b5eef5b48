/*
 * Runs three verification requests against MeetingService for the view: a face check that uploads
 * a video file, sending an SMS code, and checking that code. Each request runs in a launchUI
 * coroutine tied to the presenter's job. The service call is awaited with blockingFirst inside
 * withContextCommonPool, and the result is then mapped onto exactly one success or failure
 * callback on the view. Thrown errors are turned into a message by handleException. Only sendSMS
 * shows and hides a loading indicator.
 */
package com.welremex.shdr_sdk.faceverify.contract

import android.content.Context
import com.welremex.shdr_sdk.base.BasePresenterImpl
import com.welremex.shdr_sdk.exception.handleException
import com.welremex.shdr_sdk.service.AIServiceManager
import com.welremex.shdr_sdk.service.MeetingService
import com.welremex.shdr_sdk.service.model.SendSMSRequest
import com.welremex.shdr_sdk.service.model.VerifySMSRequest
import com.welremex.shdr_sdk.utils.RequestUtils
import com.welremex.shdr_sdk.utils.launchUI
import com.welremex.shdr_sdk.utils.withContextCommonPool

/**
 * 人脸验证
 */

class FaceVerifyPresenter(private val context: Context) : BasePresenterImpl<IFaceVerifyView>(), IFaceVerifyPresenter {
    /**
     * The service is created once when the presenter is built and shared by all three requests.
     */
    private val service = AIServiceManager.getInstance().createService(MeetingService::class.java)

    override fun verifyFace(sessionId: String, userInfo: String, filePath: String, latitude: Double?, longitude: Double?) {
        launchUI(job) {
            try {
                val requestResult = withContextCommonPool {
                    // The request timestamp is the current time in milliseconds as a string, and
                    // the file at filePath is sent as a multipart part named "video".
                    service.verifyFace(sessionId, System.currentTimeMillis().toString(), userInfo, latitude, longitude, RequestUtils.createFileMultipartRequest(null, mapOf("video" to filePath))).blockingFirst()
                }
                val data = requestResult.data
                // A response counts as passed only if it succeeded, has data, and that data has
                // pass set to true. The server's message takes priority over the default text.
                if (!requestResult.isSuccess || data == null || !data.pass) {
                    view.verifyFaceFail(requestResult.message ?: "人脸验证失败")
                } else {
                    view.verifyFaceSucc()
                }
            } catch (t: Throwable) {
                view.verifyFaceFail(handleException(t).message)
            }
        }
    }


    override fun sendSMS(sessionId: String, request: SendSMSRequest, isResend: Boolean) {
        // A resend skips showing the loading indicator, but the finally block still calls
        // hideLoading.
        if (!isResend) {
            view.showLoading("加载中")
        }
        launchUI(job) {
            try {
                val requestResult = withContextCommonPool {
                    service.sendSMS(sessionId, RequestUtils.createRequest(request)).blockingFirst()
                }
                if (!requestResult.isSuccess) {
                    view.sendSMSFail(requestResult.message ?: "发送验证码失败，请稍后重试")
                } else {
                    view.sendSMSSucc()
                }
            } catch (t: Throwable) {
                view.sendSMSFail(handleException(t).message)
            } finally {
                // This runs after success, failure and thrown errors alike, so the loading
                // indicator is always cleared.
                view.hideLoading()
            }
        }
    }

    override fun verifySMS(sessionId: String, request: VerifySMSRequest) {
        launchUI(job) {
            try {
                val requestResult = withContextCommonPool {
                    service.verifySMS(sessionId, RequestUtils.createRequest(request)).blockingFirst()
                }
                val data = requestResult.data
                if (!requestResult.isSuccess || data == null || !data.pass) {
                    view.verifySMSFail(requestResult.message ?: "验证码输入错误")
                } else {
                    // The response data reaches the view only when the code passed.
                    view.verifySMSSucc(data)
                }
            } catch (t: Throwable) {
                view.verifySMSFail(handleException(t).message)
            }
        }
    }
}
