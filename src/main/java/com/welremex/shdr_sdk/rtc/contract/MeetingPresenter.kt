/*
 * Sends meeting and recording requests to the backend and reports each outcome to an IMeetingView.
 * The services are created from ServiceManager and AIServiceManager and return RxJava streams that
 * are read with blockingFirst, so every call runs inside asyncCommonPool, withContextCommonPool or
 * launchCommonPool. The presenter then checks isSuccess and data, or code for submitMessage, and
 * calls a success or fail method on the view. Most public methods start a coroutine with
 * launchUI(job). The failure text comes from isTokenOverDue, isServerBusy or the server message,
 * and a thrown error is turned into text by handleException. A loading dialog shown before the
 * launch is hidden in a finally block or in every branch of a private *Work helper, so the show
 * and hide calls must stay paired.
 */
package com.welremex.shdr_sdk.rtc.contract

import android.content.Context
import android.util.Log

import com.blankj.utilcode.util.LogUtils
import com.elvishew.xlog.XLog
import com.example.common.utils.SingleLiveEvent
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BasePresenterImpl
import com.welremex.shdr_sdk.exception.handleException
import com.welremex.shdr_sdk.record.download.DownloadManager
import com.welremex.shdr_sdk.service.AIServiceManager
import com.welremex.shdr_sdk.service.MeetingService
import com.welremex.shdr_sdk.service.RecordService
import com.welremex.shdr_sdk.service.ServiceManager
import com.welremex.shdr_sdk.service.model.GetSpecUserGeoResponse
import com.welremex.shdr_sdk.service.model.IdentityVerificationResponse
import com.welremex.shdr_sdk.service.model.MeetingVerifyRecordStartRequest
import com.welremex.shdr_sdk.service.model.MeetingVerifyRecordStartResponse
import com.welremex.shdr_sdk.service.model.PolicySignRequest
import com.welremex.shdr_sdk.service.model.RecordFinishNotifyResponse
import com.welremex.shdr_sdk.service.model.RecordNotifyRequest
import com.welremex.shdr_sdk.service.model.RecordResult
import com.welremex.shdr_sdk.service.model.RecordSteps
import com.welremex.shdr_sdk.service.model.SavePreResultRequest
import com.welremex.shdr_sdk.service.model.ServerTime
import com.welremex.shdr_sdk.service.model.ShareRoomRequest
import com.welremex.shdr_sdk.service.model.ShareRoomResponse
import com.welremex.shdr_sdk.service.model.SpeechContentRequest
import com.welremex.shdr_sdk.service.model.SubmitMessageRequest
import com.welremex.shdr_sdk.service.model.SubmitMessageResponse
import com.welremex.shdr_sdk.service.model.TrialNotifyRequest
import com.welremex.shdr_sdk.service.model.UploadFinishNotifyPicture
import com.welremex.shdr_sdk.service.model.UploadFinishNotifyRequest
import com.welremex.shdr_sdk.service.model.UploadIDPicture
import com.welremex.shdr_sdk.service.model.UploadInfoRequest
import com.welremex.shdr_sdk.service.model.UploadInfoResponse
import com.welremex.shdr_sdk.service.model.UploadNotifyRequest
import com.welremex.shdr_sdk.service.model.UserGeo
import com.welremex.shdr_sdk.service.model.UserLocationRequest
import com.welremex.shdr_sdk.service.response.Response
import com.welremex.shdr_sdk.utils.FileUtils
import com.welremex.shdr_sdk.utils.RequestUtils
import com.welremex.shdr_sdk.utils.StringUtils
import com.welremex.shdr_sdk.utils.asyncCommonPool
import com.welremex.shdr_sdk.utils.launchCommonPool
import com.welremex.shdr_sdk.utils.launchUI
import com.welremex.shdr_sdk.utils.withContextCommonPool

import okhttp3.RequestBody

/**
 * The context is used only to read string resources for failure messages. The view and job come
 * from BasePresenterImpl.
 */
class MeetingPresenter(val context: Context) : BasePresenterImpl<IMeetingView>(),
    IMeetingPresenter {

    /**
     * ShDr云录制服务API
     */
    val service =
        ServiceManager.getInstance().createService<RecordService>(RecordService::class.java)

    /**
     * 服务API
     */
    private val aiService =
        AIServiceManager.getInstance().createService<RecordService>(RecordService::class.java)

    /**
     * 会议服务API
     */
    val meetingService =
        AIServiceManager.getInstance().createService<MeetingService>(MeetingService::class.java)

    /**
     * Set only in submitMessage, after a response with code 0 and non-null data, and from inside
     * that method's launchUI coroutine. It lets observers get the payload in addition to the
     * submitMessageSucc callback.
     */
    val subMessageRepose: SingleLiveEvent<SubmitMessageResponse> = SingleLiveEvent()

    /**
     * 初始化服务请求
     */
    override fun init(nums: ArrayList<String>) {
        // Starts the steps request and the server-time request at the same time on the common
        // pool. initSucc runs only when both succeed and both carry data, and it then passes the
        // steps data and the server time.
        launchUI(job) {
            try {
                val stepAsync = asyncCommonPool {
                    initStep(nums)
                }
                val serverTimeAsync = asyncCommonPool {
                    initServerTime()
                }
                // Both results are awaited before either is checked. If the steps call throws, its
                // await rethrows here and the server-time result is dropped; the catch block then
                // reports the error.
                val stepsResponse = stepAsync.await()
                val serverTimeResponse = serverTimeAsync.await()

                if (stepsResponse.isSuccess && stepsResponse.data != null
                    && serverTimeResponse.isSuccess && serverTimeResponse.data != null
                ) {
                    view.initSucc(stepsResponse.data!!, serverTimeResponse.data!!.time)
                } else {
                    // The order of checks matters: an expired token in either response wins over a
                    // busy server. For example, steps failing because the token is overdue while
                    // the server-time call reports busy gives the re-login message.
                    if (stepsResponse.isTokenOverDue || serverTimeResponse.isTokenOverDue) {
                        //登录过期处理
                        view.initFail(context.resources.getString(R.string.re_login_tpsl))
                    } else if (stepsResponse.isServerBusy || serverTimeResponse.isServerBusy) {
                        //服务器繁忙状态
                        view.initFail(context.resources.getString(R.string.server_busy_tpsl))
                    } else {
                        // Only the steps message is used here. If just the server-time call
                        // failed, without either flag, the steps message is usually null, so the
                        // generic data-abnormal string is shown.
                        view.initFail(
                            stepsResponse.message
                                ?: context.resources.getString(R.string.data_abnormal_tpsl)
                        )
                    }
                }
            } catch (ex: Throwable) {
                // Covers exceptions rethrown by any await as well as failures in the view calls.
                view.initFail(ex.handleException().message)
            }
        }

    }

    /**
     * 初始化服务请求(开启地理位置)
     */
    override fun init(nums: ArrayList<String>, userLocation: UserLocationRequest) {
        // Same flow as the two-argument init, with a third concurrent request that resolves the
        // caller's location. All three must succeed with data before initSucc gets the steps, the
        // time and the geo data.
        launchUI(job) {
            try {
                val stepAsync = asyncCommonPool {
                    initStep(nums)
                }
                val serverTimeAsync = asyncCommonPool {
                    initServerTime()
                }
                val localGeoAsync = asyncCommonPool {
                    initLocalGeo(userLocation)
                }
                val stepsResponse = stepAsync.await()
                val serverTimeResponse = serverTimeAsync.await()
                val localGeoResponse = localGeoAsync.await()

                if (stepsResponse.isSuccess && stepsResponse.data != null
                    && serverTimeResponse.isSuccess && serverTimeResponse.data != null
                    && localGeoResponse.isSuccess && localGeoResponse.data != null
                ) {
                    view.initSucc(
                        stepsResponse.data!!,
                        serverTimeResponse.data!!.time,
                        localGeoResponse.data!!
                    )
                } else {
                    // The token check goes over all three responses before the busy check. Unlike
                    // the two-argument init, no server message is used; the last branch always
                    // shows the generic string.
                    if (stepsResponse.isTokenOverDue || serverTimeResponse.isTokenOverDue || localGeoResponse.isTokenOverDue) {
                        //登录过期处理
                        view.initFail(context.resources.getString(R.string.re_login_tpsl))
                    } else if (stepsResponse.isServerBusy || serverTimeResponse.isServerBusy || localGeoResponse.isServerBusy) {
                        //服务器繁忙状态
                        view.initFail(context.resources.getString(R.string.server_busy_tpsl))
                    } else {
                        view.initFail(context.resources.getString(R.string.data_abnormal_tpsl))
                    }
                }
            } catch (ex: Throwable) {
                view.initFail(ex.handleException().message)
            }
        }
    }

    /**
     * 获取指定用户地理位置信息
     */
    override fun getUserGeo(roomId: Int, userId: String?) {
        // userId may be null and is passed to the service unchanged. On success the view receives
        // only dataItems, and a missing server message falls back to a fixed text.
        launchUI(job) {
            try {
                val responseData = withContextCommonPool {
                    getUserGeoResponse(roomId, userId)
                }
                if (responseData.isSuccess && responseData.data != null) {
                    view.getUserGeoSucc(responseData.data!!.dataItems)
                } else {
                    view.getUserGeoFail(responseData.message ?: "获取地理位置失败")
                }
            } catch (ex: Throwable) {
                view.getUserGeoFail(ex.handleException().message)
            }

        }
    }

    /**
     * 通知服务器录制完成
     */
    override fun recordFinishNotify(request: RecordNotifyRequest) {
        // Loading is shown here on the caller's thread. recordFinishNotifyWork hides it in every
        // branch, including the catch.
        view.showLoading("处理中...")
        launchUI(job) {
            recordFinishNotifyWork(request, this@MeetingPresenter)
        }

    }

    /**
     * 通知服务器试运行完成
     */
    override fun trialFinishNotify(request: TrialNotifyRequest) {
        // No loading dialog. Success is decided inside trialFinishNotifyWork by isSuccess alone.
        launchUI(job) {
            trialFinishNotifyWork(request, this@MeetingPresenter)
        }
    }

    /**
     * 上传日志文件
     */
    override fun uploadLogFile(filePath: String, policyList: ArrayList<String>) {
        // This launch passes no job. uploadLogFileWork catches and logs every error itself, so the
        // view is never told the outcome.
        launchUI {
            uploadLogFileWork(policyList, filePath, this@MeetingPresenter)
        }
    }

    /**
     * 分享房间
     */
    override fun shareRoom(request: ShareRoomRequest) {
        // Makes two sequential background calls: the share data is fetched first, then the image
        // at hdImageUrl is downloaded into byteArray. The second call runs only after the first
        // succeeds.
        view.showLoading("加载中...")
        launchUI(job) {
            try {
                val response: Response<ShareRoomResponse> =
                    withContextCommonPool { shareRoomResponse(request) }
                if (response.isSuccess && response.data != null) {
                    val data: ShareRoomResponse = response.data!!
                    // The download may return null. shareRoomSucc is still called, with a null
                    // byteArray.
                    data.byteArray = withContextCommonPool { shareRoomImageData(data) }
                    view.shareRoomSucc(data)
                } else {
                    view.shareRoomFail("分享房间失败")
                }
            } catch (ex: Throwable) {
                view.shareRoomFail(ex.handleException().message)
            } finally {
                // Runs on success, on failure and on exception, so every showLoading above is
                // matched.
                view.hideLoading()
            }
        }
    }

    /**
     * 提交话术内容
     */
    override fun submitSpeechContent(request: SpeechContentRequest) {
        // The response type is Any, so success needs only isSuccess and any non-null body. Loading
        // is hidden in finally.
        view.showLoading("会议准备中...")
        launchUI(job) {
            try {
                val response: Response<Any> =
                    withContextCommonPool { submitSpeechContentResponse(request) }
                if (response.isSuccess && response.data != null) {
                    view.submitSpeechContentSucc()
                } else {
                    view.submitSpeechContentFail(response.message ?: "推送话术消息失败")
                }
            } catch (ex: Throwable) {
                view.submitSpeechContentFail(ex.handleException().message)
            } finally {
                view.hideLoading()
            }
        }
    }

    /**
     * 提交视频录制消息
     */
    override fun submitMessage(request: SubmitMessageRequest, showLoading: Boolean) {
        // hideLoading still runs in finally even when showLoading is false, so the view has to
        // accept a hide without a matching show.
        if (showLoading) {
            view.showLoading("加载中...")
        }
        launchUI(job) {
            try {
                val response: Response<SubmitMessageResponse> =
                    withContextCommonPool { submitMessageResponse(request) }
                // Success here is judged by code == 0 rather than isSuccess, unlike the other
                // submit methods.
                if (response.code == 0 && response.data != null) {
                    XLog.e(response.data.toString())
                    // The view gets the whole response first, and then subMessageRepose is
                    // published with its data.
                    view.submitMessageSucc(response)
                    subMessageRepose.value = response.data
                } else {
                    view.submitMessageFail(response.message ?: "推送消息失败")
                }
            } catch (ex: Throwable) {
                XLog.e(ex.message)
                view.submitMessageFail(ex.handleException().message)
            } finally {
                view.hideLoading()
            }
        }
    }

    /**
     * 提交视频踢出消息
     */
    override fun submitKickMessage(request: SubmitMessageRequest, userId: String) {
        // Uses the same endpoint as submitMessage. userId is not sent by this method; it is handed
        // back to the view so that the view knows which participant the result is about.
        view.showLoading("加载中...")
        launchUI(job) {
            try {
                val response: Response<SubmitMessageResponse> =
                    withContextCommonPool { submitMessageResponse(request) }
                if (response.isSuccess && response.data != null) {
                    view.submitKickMessageSucc(response.data!!, userId)
                } else {
                    view.submitKickMessageFail(response.message ?: "踢出房间失败")
                }
            } catch (ex: Throwable) {
                view.submitKickMessageFail(ex.handleException().message)
            } finally {
                view.hideLoading()
            }
        }
    }

    /**
     * 提交客户滑动消息
     */
    override fun submitCustomerSlideMessage(request: SubmitMessageRequest, userId: String) {
        // No loading dialog. Both outcomes carry userId back. A null server message becomes an
        // empty string rather than a default text.
        launchUI(job) {
            try {
                val response: Response<SubmitMessageResponse> =
                    withContextCommonPool { submitMessageResponse(request) }
                if (response.isSuccess && response.data != null) {
                    view.submitCustomerSlideMessageSucc(response.data!!, userId)
                } else {
                    view.submitCustomerSlideMessageFail(
                        response.message ?: "",
                        userId
                    )
                }
            } catch (ex: Throwable) {
                view.submitCustomerSlideMessageFail(ex.handleException().message, userId)
            }
        }
    }

    /**
     * 提交话术识别消息
     */
    override fun submitSpeechRecogMessage(request: SubmitMessageRequest) {
        // Runs as a fire-and-forget call on the common pool under job. The response is ignored,
        // and only Exception subclasses are caught and printed.
        launchCommonPool(job) {
            try {
                meetingService.submitMessage(
                    RequestUtils.createRequest(request)
                ).blockingFirst()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * 提交收录完成消息
     */
    override fun submitFinishMessage(request: SubmitMessageRequest) {
        // Same as submitSpeechRecogMessage, but launched without job.
        launchCommonPool {
            try {
                meetingService.submitMessage(
                    RequestUtils.createRequest(request)
                ).blockingFirst()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * 提交发送角色消息
     */
    override fun submitSendRoleMessage(request: SubmitMessageRequest) {
        // Same fire-and-forget pattern, also launched without job.
        launchCommonPool {
            try {
                meetingService.submitMessage(
                    RequestUtils.createRequest(request)
                ).blockingFirst()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * 会议通过后录制校验
     */
    override fun verifyRecordStart(request: MeetingVerifyRecordStartRequest) {
        // Success also needs data.recordable to be true. For example, isSuccess with recordable
        // false goes to the fail branch, which shows data.reason.
        launchUI(job) {
            try {
                val response: Response<MeetingVerifyRecordStartResponse> =
                    withContextCommonPool { verifyRecordStartResponse(request) }
                LogUtils.d("meeting_activity", "--verifyRecordStart--", response)
                if (response.isSuccess && response.data != null && response.data!!.recordable) {
                    view.verifyRecordStartSucc(response.data!!)
                } else {
                    // The failure text comes from data.reason, not response.message. It falls back
                    // to a fixed text when data or reason is null.
                    view.verifyRecordStartFail(response.data?.reason ?: "开始录制失败")
                }
            } catch (ex: Throwable) {
                view.verifyRecordStartFail(ex.handleException().message)
            }
        }

    }

    /**
     * 会议通过前核身查询
     */
    override fun verifyIdentityCheck(roomId: Int) {
        launchUI(job) {
            try {
                val response: Response<IdentityVerificationResponse> =
                    withContextCommonPool { verifyIdentityCheckResponse(roomId) }
                // Success also needs pass to be true. An exception is printed and reported
                // through the failure callback.
                if (response.isSuccess && response.data != null && response.data!!.pass) {
                    // A null details list is passed to the view as an empty list.
                    view.verifyIdentityCheckSucc(response.data!!.details ?: arrayListOf())
                } else {
                    view.verifyIdentityCheckFail(response.message ?: "查询核身结果失败")
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                view.verifyIdentityCheckFail(ex.handleException().message)
            }
        }
    }

    /**
     * 预检查结果
     */
    override fun savePreCheck(request: SavePreResultRequest) {
        // The loading dialog is hidden inside savePreCheckWork. A successful save calls no view
        // success method; it only hides the dialog and logs.
        view.showLoading("处理中...")
        launchUI(job) {
            savePreCheckWork(request, this@MeetingPresenter)
        }
    }

    /**
     * 初始化录制数据
     */
    override fun uploadNotify(
        request: UploadNotifyRequest,
        infoRequest: UploadInfoRequest,
        srcFilePath: String,
        zipFilePath: String
    ) {
        // Shows loading, then runs uploadNotifyWork. That method zips the files and asks for
        // upload info before it sends the notify request.
        view.showLoading("初始化中...")
        launchUI(job) {
            uploadNotifyWork(infoRequest, request, srcFilePath, zipFilePath)
        }
    }

    /**
     * The request body is built on the calling thread before the coroutine starts. The view
     * callbacks below are then called from the common-pool coroutine rather than from a launchUI
     * block.
     */
    override fun uploadSuccNotify(recordResult: RecordResult) {
        val body = createUploadRequest(recordResult)
        launchCommonPool(job) {
            try {
                val response = service.uploadFinishNotify(body)
                    .blockingFirst()
                // 通知成功
                if (response.isSuccess && response.data != null) {
                    view.onUploadVideoSuccess()
                } else if (response.isTokenOverDue) {
                    view.onUploadVideoFail("登录过期,请重新进入双录")
                } else if (response.isServerBusy) {
                    view.onUploadVideoFail("访问人数较多,请稍后再试")
                } else {
                    view.onUploadVideoFail("双录查询出错,请稍后再试")
                }
            } catch (ex: Throwable) {
                view.onUploadVideoFail(ex.handleException().message)
            }

        }
    }


    /**
     * 创建上传文件请求体
     */
    private fun createUploadRequest(recordResult: RecordResult): RequestBody {
        // The picture list is built from one of two sources. If pictures is null or empty, every
        // entry in the nested newPictures lists is converted. Otherwise pictures is used and
        // entries without a pointId are skipped. Time fields are normalised: a null or negative
        // pointStartTime becomes -1, while 0 is kept. pointEndTime and pointAiCheckTime become -1
        // unless they are greater than 0. For example, a start of 0 and an end of 0 are sent as 0
        // and -1.
        val picList: ArrayList<UploadFinishNotifyPicture> = ArrayList()
        if (recordResult.pictures.isNullOrEmpty()) {
            for (items in recordResult.newPictures) {
                for (each in items) {
                    picList.add(
                        UploadFinishNotifyPicture(
                            picName = each.picName,
                            stepName = each.stepName,
                            picType = each.picType,
                            pointId = each.pointId,
                            busiType = each.busiType,
                            timeNode = each.timeNode,
                            pointAiCheck = each.pointAiCheck,
                            pointAiCheckDesc = each.pointAiCheckDesc,
                            pointStartTime = if ((each.pointStartTime ?: -1) >= 0) each.pointStartTime
                                ?: -1 else -1,
                            pointEndTime = if ((each.pointEndTime ?: -1) > 0) each.pointEndTime
                                ?: -1 else -1,
                            pointAiCheckTime = if ((each.pointAiCheckTime ?: -1) > 0) each.pointAiCheckTime
                                ?: -1 else -1,
                            pointTalkEndTime = if ((each.pointAiCheckTime ?: -1) > 0) each.pointAiCheckTime
                                ?: -1 else -1
                        )
                    )
                }
            }
        } else {
            for (each in recordResult.pictures) {
                if (each.pointId == null) {
                    // 证件图片不加入通知列表
                    UploadIDPicture(each.picName, each.picType, each.busiType)
                } else {
                    picList.add(
                        UploadFinishNotifyPicture(
                            picName = each.picName,
                            stepName = each.stepName,
                            picType = each.picType,
                            pointId = each.pointId,
                            busiType = each.busiType,
                            timeNode = each.timeNode,
                            pointAiCheck = each.pointAiCheck,
                            pointAiCheckDesc = each.pointAiCheckDesc,
                            pointStartTime = if ((each.pointStartTime ?: -1) >= 0) each.pointStartTime
                                ?: -1 else -1,
                            pointEndTime = if ((each.pointEndTime ?: -1) > 0) each.pointEndTime
                                ?: -1 else -1,
                            pointAiCheckTime = if ((each.pointAiCheckTime ?: -1) > 0) each.pointAiCheckTime
                                ?: -1 else -1,
                            pointTalkEndTime = if ((each.pointAiCheckTime ?: -1) > 0) each.pointAiCheckTime
                                ?: -1 else -1
                        )
                    )
                }
            }
        }
        // Copies the record-level fields from recordResult, with the converted list as videoSteps.
        // Fields such as video, aiCheck and docs are mapped to differently named request fields.
        val request = UploadFinishNotifyRequest(
            source = recordResult.source,
            contNo = recordResult.contNo,
            comCode = recordResult.comCode,
            riskTypes = recordResult.riskTypes,
            scanDateTime = recordResult.scanDateTime,
            videoInfo = recordResult.video,
            videoSteps = picList,
            zipUrl = recordResult.zipUrl,
            versionNum = recordResult.versionNum,
            serialNum = recordResult.serialNum,
            eqInfor = recordResult.eqInfor,
            aiCheckInfo = recordResult.aiCheck,
            identityChecks = recordResult.identityChecks,
            recordLocations = recordResult.recordLocations,
            signedDocs = recordResult.docs
        )
        return RequestUtils.createRequest(request)
    }

    /**
     * 保单签名
     */
    override fun policySign(request: PolicySignRequest) {
        // Loading is hidden by policySignWork or by showFailure on every path.
        view.showLoading("处理中...")
        launchUI(job) {
            policySignWork(request, this@MeetingPresenter)
        }
    }

    /**
     * Blocks until the first item arrives. It is called only inside asyncCommonPool in init, which
     * keeps it off the UI thread.
     */
    private fun initStep(nums: ArrayList<String>): Response<RecordSteps> =
        service.getRecordSteps(
            RequestUtils.createRecordStepsRequest(nums)
        ).blockingFirst()

    /**
     * Blocking read of the server time. init uses the time from its data.
     */
    private fun initServerTime(): Response<ServerTime> = service.getServerTime().blockingFirst()

    /**
     * Blocking call that sends the caller's location as a request body. It is used only by the
     * three-argument init.
     */
    private fun initLocalGeo(userLocation: UserLocationRequest): Response<UserGeo> =
        meetingService.getLocalGeo(
            RequestUtils.createRequest(userLocation)
        ).blockingFirst()

    /**
     * Blocking call. It is run inside withContextCommonPool by getUserGeo.
     */
    private fun getUserGeoResponse(roomId: Int, userId: String?): Response<GetSpecUserGeoResponse> =
        meetingService.getSpecUserGeo(roomId, userId).blockingFirst()

    /**
     * 录屏结束通知
     */
    private suspend fun recordFinishNotifyWork(request: RecordNotifyRequest,
        presenter: MeetingPresenter){
        // Each branch, including the catch, calls hideLoading before reporting. Here a busy server
        // is checked before an expired token, and the success callback gets the contract number
        // from the response data.
        try {
            val requestBody = RequestUtils.createRequest(request)
            val resp = withContextCommonPool {
                recordFinishNotifyResponse(presenter,requestBody)
            }
            if (resp.isSuccess && resp.data != null){
                presenter.view.hideLoading()
                presenter.view.recordFinishNotifySucc(resp.data.contNo)
            }else if(resp.isServerBusy){
                presenter.view.hideLoading()
                presenter.view.recordFinishNotifyFail(presenter.context.resources.getString(R.string.server_busy_tpsl))
            }else if (resp.isTokenOverDue){
                presenter.view.hideLoading()
                presenter.view.recordFinishNotifyFail(presenter.context.resources.getString(R.string.re_login_tpsl))
            }else{
                presenter.view.hideLoading()
                presenter.view.recordFinishNotifyFail(resp.message?:presenter.context.resources.getString(R.string.data_abnormal_tpsl))
            }
        }catch (e: Throwable){
            presenter.view.hideLoading()
            presenter.view.recordFinishNotifyFail(e.handleException().message)
        }
    }

    /**
     * Uses the presenter passed in, not this, to reach the service. All callers pass
     * this@MeetingPresenter.
     */
    private fun recordFinishNotifyResponse(presenter: MeetingPresenter, requestBody: RequestBody): Response<RecordFinishNotifyResponse> =
        presenter.service.recordFinishNotify(requestBody).blockingFirst()

    /**
     * Success needs only isSuccess, with no data check. Failure maps an expired token first, then
     * a busy server, then the generic string, and never uses the server message.
     */
    private suspend fun trialFinishNotifyWork(request: TrialNotifyRequest, presenter: MeetingPresenter) {
        try {
            val requestBody = RequestUtils.createRequest(request)
            val response = withContextCommonPool {
                presenter.service.trialFinishNotify(requestBody).blockingFirst()
            }
            if (response.isSuccess){
                presenter.view.trialFinishNotifySucc()
            }else{
                when {
                    response.isTokenOverDue -> presenter.view.trialFinishNotifyFail(
                            presenter.context.resources.getString(R.string.re_login_tpsl)
                    )
                    response.isServerBusy -> presenter.view.trialFinishNotifyFail(
                            presenter.context.resources.getString(R.string.server_busy_tpsl)
                    )
                    else -> presenter.view.trialFinishNotifyFail(
                            presenter.context.resources.getString(R.string.data_abnormal_tpsl)
                    )
                }
            }
        }catch (e:Throwable){
            presenter.view.trialFinishNotifyFail(e.handleException().message)
        }
    }

    /**
     * Builds a multipart body with two text fields, appType and applyCodes, and one file part,
     * logFile, read from filePath. The policy numbers are joined with a "|" separator. The server
     * response is discarded, and any error is only printed and logged.
     */
    private suspend fun uploadLogFileWork(policyList:ArrayList<String>, filePath:String, presenter: MeetingPresenter) {

        try {
            // 组装参数
            val policyNo = StringUtils.policyNum2Str(policyList, "|")
            val requestFileBody = RequestUtils.createFileMultipartRequest(
                    mapOf(
                            "appType" to "android",
                            "applyCodes" to policyNo
                    ),
                    mapOf(
                            "logFile" to filePath
                    ))

            withContextCommonPool {
                presenter.service.uploadLogFile(requestFileBody).blockingFirst()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            Log.d("record_presenter", "response exception")
        }
    }

    //分享房间参数
    private fun shareRoomResponse(request: ShareRoomRequest): Response<ShareRoomResponse>{
        // Blocking call. The caller runs it inside withContextCommonPool and then downloads the
        // image named in its result.
        return  meetingService
                .shareRoom(RequestUtils.createRequest(request))
                .blockingFirst()
    }

    //分享房间图片
    private fun shareRoomImageData(shareResponse: ShareRoomResponse):ByteArray? = DownloadManager.getInstance().downloadImage(shareResponse.hdImageUrl)

    /**
     * Blocking call. It returns Response<Any> because the caller checks only success and non-null
     * data.
     */
    private fun submitSpeechContentResponse(request: SpeechContentRequest): Response<Any> {
        return meetingService.submitSpeechContent(RequestUtils.createRequest(request)).blockingFirst()
    }

    /**
     *   房间发送的消息 (also the kick and customer-slide messages: same endpoint)
     */
    private fun submitMessageResponse(request: SubmitMessageRequest):Response<SubmitMessageResponse>{
        // Shared by submitMessage, submitKickMessage and submitCustomerSlideMessage. All three
        // parse a SubmitMessageResponse from it.
        return  meetingService
                .submitMessage(RequestUtils.createRequest(request))
                .blockingFirst()
    }

    /**
     * Blocking call. The recordable flag and reason in its data decide the outcome in
     * verifyRecordStart.
     */
    private fun verifyRecordStartResponse(
            request: MeetingVerifyRecordStartRequest
    ): Response<MeetingVerifyRecordStartResponse> =
            meetingService.verifyRecordStart(RequestUtils.createRequest(request))
                    .blockingFirst()

    /**
     * Blocking call keyed only by roomId. Its data must carry pass set to true for the check to
     * count as passed.
     */
    private fun verifyIdentityCheckResponse(roomId: Int): Response<IdentityVerificationResponse> =
            meetingService.verifyIdentityCheck(roomId)
                    .blockingFirst()

    /**
     * 保存预检结果
     */
    private suspend fun savePreCheckWork(request: SavePreResultRequest,presenter: MeetingPresenter){

        // Every path hides loading. Only failures reach the view, through savePreResultFail. A
        // busy server is checked before an expired token.
        try {
            val requestBody = RequestUtils.createRequest(request)
            val resp = withContextCommonPool {
                savePreCheckResponse(presenter,requestBody)
            }
            if (resp.isSuccess && resp.data != null){
                presenter.view.hideLoading()
                XLog.e("预检结果保存成功")
            }else if(resp.isServerBusy){
                presenter.view.hideLoading()
                presenter.view.savePreResultFail(presenter.context.resources.getString(R.string.server_busy_tpsl))
            }else if (resp.isTokenOverDue){
                presenter.view.hideLoading()
                presenter.view.savePreResultFail(presenter.context.resources.getString(R.string.re_login_tpsl))
            }else{
                presenter.view.hideLoading()
                presenter.view.savePreResultFail(resp.message?:presenter.context.resources.getString(R.string.data_abnormal_tpsl))
            }
        }catch (e: Throwable){
            presenter.view.hideLoading()
            presenter.view.savePreResultFail(e.handleException().message)
        }

    }

    /**
     * 保存预检结果
     */
    private fun savePreCheckResponse(presenter: MeetingPresenter,requestBody: RequestBody): Response<Boolean> {
        // The data is a Boolean, and the caller checks only that it is non-null. So a successful
        // response whose data is false is still treated as a saved result.
        return presenter.service
                .savePreCheck(requestBody)
                .blockingFirst()
    }

    private suspend fun uploadNotifyWork(
            uploadInfoRequest: UploadInfoRequest,
            request: UploadNotifyRequest,
            srcFilePath: String,
            zipFilePath: String
    ) {
        try {
            // The run block only groups the two steps. Everything inside it is covered by the
            // outer try.
            run {
                val requestBody = RequestUtils.createRequest(uploadInfoRequest)
                val response = withContextCommonPool {
                    // Zipping happens on the common pool before the upload-info request is made. A
                    // failure while zipping therefore skips both requests and reaches the catch
                    // below.
                    uploadInfoResponse(srcFilePath, zipFilePath, this@MeetingPresenter, requestBody)
                }

                // The notify request is sent only after the upload-info request succeeds with
                // data.
                if (response.isSuccess && response.data != null) {
                    val requestBody1 = RequestUtils.createRequest(request)
                    val response2 = withContextCommonPool {
                        uploadNotifyResponse(this@MeetingPresenter, requestBody1)
                    }
                    if (response2.isSuccess && response2.data != null) {
                        // The view receives the first response's UploadInfoResponse; the notify
                        // response's data is only checked for non-null.
                        view.uploadNotifySucc(response.data)
                    } else when {
                        // In both branches a busy server is checked before an expired token, and
                        // otherwise the server message is used before the generic string.
                        response2.isServerBusy -> view.uploadNotifyFail(context.resources.getString(R.string.server_busy_tpsl))
                        response2.isTokenOverDue -> view.uploadNotifyFail(context.resources.getString(R.string.re_login_tpsl))
                        else -> view.uploadNotifyFail(response2.message ?: context.resources.getString(R.string.data_abnormal_tpsl))
                    }
                } else {
                    when {
                        response.isServerBusy -> view.uploadNotifyFail(context.resources.getString(R.string.server_busy_tpsl))
                        response.isTokenOverDue -> view.uploadNotifyFail(context.resources.getString(R.string.re_login_tpsl))
                        else -> view.uploadNotifyFail(response.message ?: context.resources.getString(R.string.data_abnormal_tpsl))
                    }
                }
            }

        } catch (e: Throwable) {
            view.uploadNotifyFail(e.handleException().message)
        }
    }

    /**
     * Zips srcFilePath into zipFilePath synchronously, then asks for the upload info. The order
     * matters because the info is requested only after the archive exists.
     */
    private fun uploadInfoResponse(srcFilePath:String, zipFilePath:String, presenter: MeetingPresenter, uploadInfoRequest: RequestBody): Response<UploadInfoResponse> {
        //2.压缩文件
        FileUtils.zipFiles(srcFilePath, zipFilePath)//压缩
        //3.请求oss上传信息
        return presenter.service.getUploadInfoOss(uploadInfoRequest).blockingFirst()
    }

    /**
     * Blocking call. Its result is only checked for success and non-null data.
     */
    private fun uploadNotifyResponse(presenter: MeetingPresenter, uploadNotifyRequest: RequestBody): Response<RecordFinishNotifyResponse> {
        return presenter.service.uploadNotify(uploadNotifyRequest).blockingFirst()
    }

    private suspend fun policySignWork(request: PolicySignRequest, presenter: MeetingPresenter) {
        // The first try covers building the request body and the blocking call; its catch sends
        // failures to showFailure. The second try guards only the view callbacks.
        val response = try {
            val requestBody = RequestUtils.createRequestGsonNotrans(request)
            withContextCommonPool {
                presenter.service.policySign(requestBody).blockingFirst()
            }
        } catch (throwable: Throwable) {
            // showFailure returns Unit, so this leaves policySignWork before any response handling.
            return showFailure(throwable)
        }

        try {
            when {
                // Success only hides loading and logs. No view success method is called.
                response.isSuccess && response.data != null -> {
                    presenter.view.hideLoading()
                    XLog.e("签名上传成功")
                }

                response.isServerBusy -> {
                    presenter.view.hideLoading()
                    presenter.view.onPolicySignFail(
                        presenter.context.resources.getString(R.string.server_busy_tpsl)
                    )
                }

                response.isTokenOverDue -> {
                    presenter.view.hideLoading()
                    presenter.view.onPolicySignFail(
                        presenter.context.resources.getString(R.string.re_login_tpsl)
                    )
                }

                else -> {
                    presenter.view.hideLoading()
                    presenter.view.onPolicySignFail(
                        response.message ?: presenter.context.resources.getString(R.string.data_abnormal_tpsl)
                    )
                }
            }
        } catch (throwable: Throwable) {
            showFailure(throwable)
        }
    }

    /**
     * Used only by policySignWork. It hides loading and reports the text from handleException
     * through onPolicySignFail.
     */
    private fun showFailure(throwable: Throwable) {
        view.hideLoading()
        view.onPolicySignFail(throwable.handleException().message)
    }

}
