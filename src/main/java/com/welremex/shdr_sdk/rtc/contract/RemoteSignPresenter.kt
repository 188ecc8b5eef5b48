/*
 * Runs the remote electronic-signing flow for an attached view. It fetches a document, obtains a
 * QR code, checks the QR code status and the sign result, and sends or queries signing messages.
 * Each request launches a UI coroutine under one of three job fields and runs the service call's
 * blocking first-item wait inside withContextCommonPool. The outcome is then reported to a
 * matching pair of success and failure callbacks on the view. attach must run before any request,
 * and the cancel methods cancel a job field and then set it to null.
 */
package com.welremex.shdr_sdk.rtc.contract

import com.elvishew.xlog.XLog
import com.welremex.shdr_sdk.exception.handleException
import com.welremex.shdr_sdk.service.AIServiceManager
import com.welremex.shdr_sdk.service.ElectronicSignService
import com.welremex.shdr_sdk.service.MeetingService
import com.welremex.shdr_sdk.service.model.QueryMessageRequest
import com.welremex.shdr_sdk.service.model.SignRequest
import com.welremex.shdr_sdk.service.model.SubmitMessageRequest
import com.welremex.shdr_sdk.utils.RequestUtils
import com.welremex.shdr_sdk.utils.launchUI
import com.welremex.shdr_sdk.utils.withContextCommonPool
import kotlinx.coroutines.Job

class RemoteSignPresenter : IRemoteSignPresenter {

    /**
     * Parent job shared by the document, QR code and message requests, so cancelAll stops all of
     * them together.
     */
    private var job: Job? = Job()
    /**
     * Used only by checkQRCodeStatus, so the QR code status checks can be cancelled on their own
     * without touching other requests.
     */
    private var qrCodeJob: Job? = Job()
    /**
     * Used only by obtainSignResult, and cancelled separately by cancelPolling4Sign.
     */
    private var signJob: Job? = Job()
    /**
     * Every callback reads this field, so any request made before attach throws
     * UninitializedPropertyAccessException when it reaches the view.
     */
    private lateinit var view: IRemoteSignView

    //电子签名
    private val service =
        AIServiceManager.getInstance().createService(ElectronicSignService::class.java)
    /**
     * Backs submitMessage, querySignedProgress and queryDocProgress, while service backs the
     * document, QR code and sign-result calls.
     */
    private val remoteService =
        AIServiceManager.getInstance().createService(MeetingService::class.java)

    override fun attach(view: IRemoteSignView) {
        this.view = view
    }

    /**
     * Cancels the shared job and both polling jobs. Afterwards all three fields are null, and
     * later launches pass that null to launchUI.
     */
    override fun cancelAll() {
        job?.cancel()
        job = null

        cancelPolling4QRCode()
        cancelPolling4Sign()
    }

    override fun obtainDocument(
        docCategory: String,
        docNum: String,
        orgCode: String,
        agentCode: String,
        recordType: String,
        busiNums: String,
        recordingNo:String
    ) {
        launchUI(job) {
            try {
                val response = withContextCommonPool {
                    service.obtainDocument(
                        docCategory,
                        docNum,
                        orgCode,
                        agentCode,
                        recordType,
                        busiNums,
                        recordingNo
                    ).blockingFirst()
                }
                // Success needs a success flag, non-null data and a non-empty dataItems. A
                // successful response with no items is reported as a failure, using the server
                // message or the default text.
                if (response.isSuccess && response.data != null) {
                    val dataItems = response.data!!.dataItems
                    if (dataItems == null || dataItems.isEmpty()) {
                        view.obtainDocumentFail(response.message ?: "获取文档失败")
                    } else {
                        view.obtainDocumentSucc(response.data!!)
                    }
                } else {
                    view.obtainDocumentFail(response.message ?: "获取文档失败")
                }
            } catch (ex: Throwable) {
                // Any error from the call, including one thrown by blockingFirst, is mapped by
                // handleException and its message goes to the same failure callback.
                view.obtainDocumentFail(ex.handleException().message)
            }
        }
    }

    override fun obtainQRCode(request: SignRequest) {
        launchUI(job) {
            try {
                val response = withContextCommonPool {
                    service.obtainQRCode(RequestUtils.createRequest(request)).blockingFirst()
                }

                // A response marked successful but carrying null data still takes the failure
                // path.
                if (response.isSuccess && response.data != null) {
                    view.obtainQRCodeSucc(response.data!!)
                } else {
                    view.obtainQRCodeFail(response.message ?: "获取二维码失败")
                }

            } catch (ex: Throwable) {
                view.obtainQRCodeFail(ex.handleException().message)
            }
        }
    }

    /**
     * Each call performs a single status query. Once cancelPolling4QRCode has run, later calls
     * pass a null qrCodeJob.
     */
    override fun checkQRCodeStatus(qrcodeId: String) {
        launchUI(qrCodeJob) {
            try {
                val response = withContextCommonPool {
                    service.checkQRCodeStatus(qrcodeId).blockingFirst()
                }

                if (response.isSuccess && response.data != null) {
                    view.checkQRCodeStatusSucc(response.data!!)
                } else {
                    view.checkQRCodeStatusFail(response.message ?: "查询二维码状态失败")
                }
            } catch (ex: Throwable) {
                view.checkQRCodeStatusFail(ex.handleException().message)
            }
        }
    }

    /**
     * Performs one sign-result query under signJob and reports it through the obtainSignResult
     * callbacks.
     */
    override fun obtainSignResult(docSignId: String) {
        launchUI(signJob) {
            try {
                val response = withContextCommonPool {
                    service.obtainSignResult(docSignId).blockingFirst()
                }

                if (response.isSuccess && response.data != null) {
                    view.obtainSignResultSucc(response.data!!)
                } else {
                    view.obtainSignResultFail(response.message ?: "获取签字结果失败")
                }
            } catch (ex: Throwable) {
                view.obtainSignResultFail(ex.handleException().message)
            }
        }
    }

    /**
     * The job is not recreated, so qrCodeJob stays null after this call.
     */
    override fun cancelPolling4QRCode() {
        qrCodeJob?.cancel()
        qrCodeJob = null
    }

    override fun cancelPolling4Sign() {
        signJob?.cancel()
        signJob = null
    }

    /**
     * 推送消息
     */
    override fun submitMessage(request: SubmitMessageRequest) {
        launchUI(job) {
            try {
                val response = withContextCommonPool {
                    remoteService.submitMessage(RequestUtils.createRequest(request))
                        .blockingFirst()
                }
                // The failure callback receives the server message when one exists, and otherwise
                // the default text.
                if (response.isSuccess && response.data != null) {
                    view.submitMessageSucc(response.data!!)
                } else {
                    view.submitMessageFail(response.message ?: "推送消息失败")
                }
            }catch (e:Throwable){
                view.submitMessageFail(e.handleException().message)
            }
        }
    }

    /**
     * 查询签名的状态
     */
    override fun querySignedProgress(request: QueryMessageRequest) {
        launchUI(job) {
            try {
                val response =
                    withContextCommonPool { remoteService.querySign(RequestUtils.createRequest(request)).blockingFirst() }
                if (response.isSuccess && response.data != null) {
                    view.querySignedSucc(response.data!!)
                } else {
                    // Unlike the other requests, this failure callback carries no message, so the
                    // view cannot tell a server refusal from an exception.
                    view.querySignedFail()
                }
            } catch (e: Throwable) {
                // The exception is printed and logged with XLog before the view is notified.
                e.printStackTrace()
                XLog.e(e.message)
                view.querySignedFail()
            }
        }
    }

    /**
     * 查询文档的状态
     */
    override fun queryDocProgress(request: QueryMessageRequest) {
        launchUI(job) {
            try {
                val response =
                    withContextCommonPool { remoteService.queryDocProgress(RequestUtils.createRequest(request)).blockingFirst() }
                if (response.isSuccess && response.data != null) {
                    view.queryDocProgressSucc(response.data!!)
                } else {
                    view.queryDocProgressFail()
                }
            } catch (e: Throwable) {
                // Exceptions here reach the view without being printed or logged.
                view.queryDocProgressFail()
            }
        }
    }
}
