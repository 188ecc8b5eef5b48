/*
 * Runs the server calls of a recording session for an IRecordView and turns each result into a
 * success or failure callback on that view. Each public method launches a coroutine and runs a
 * blocking RecordService call through the common-pool helpers. The result is then handed back to
 * the view. Most handlers map failures the same way: token overdue gives the re-login string,
 * server busy gives the busy string, and anything else gives the server message or the
 * data-abnormal string. Thrown errors go through handleException. The presenter shares the
 * service, the view from BasePresenterImpl and the context. Some methods show a loading indicator
 * before launching; their private handlers must hide it.
 */
package com.welremex.shdr_sdk.record.contract

import com.welremex.shdr_sdk.utils.FileUtils
import com.welremex.shdr_sdk.service.model.UploadInfoResponse
import android.content.Context

import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BasePresenterImpl
import com.welremex.shdr_sdk.exception.handleException
import com.welremex.shdr_sdk.service.AIServiceManager
import com.welremex.shdr_sdk.service.RecordService
import com.welremex.shdr_sdk.service.ServiceManager
import com.welremex.shdr_sdk.service.model.GeoInfoResponse
import com.welremex.shdr_sdk.service.model.RecordFinishNotifyResponse
import com.welremex.shdr_sdk.service.model.RecordNotifyRequest
import com.welremex.shdr_sdk.service.model.RecordResult
import com.welremex.shdr_sdk.service.model.RecordStartVerificationRequest
import com.welremex.shdr_sdk.service.model.RecordStartVerificationResponse
import com.welremex.shdr_sdk.service.model.RecordSteps
import com.welremex.shdr_sdk.service.model.SavePreResultRequest
import com.welremex.shdr_sdk.service.model.ServerTime
import com.welremex.shdr_sdk.service.model.TrialNotifyRequest
import com.welremex.shdr_sdk.service.model.UploadFinishNotifyPicture
import com.welremex.shdr_sdk.service.model.UploadFinishNotifyRequest
import com.welremex.shdr_sdk.service.model.UploadIDPicture
import com.welremex.shdr_sdk.service.model.UploadInfoRequest
import com.welremex.shdr_sdk.service.model.UploadNotifyRequest
import com.welremex.shdr_sdk.service.response.Response
import com.welremex.shdr_sdk.utils.RequestUtils
import com.welremex.shdr_sdk.utils.asyncCommonPool
import com.welremex.shdr_sdk.utils.launchCommonPool
import com.welremex.shdr_sdk.utils.launchUI
import com.welremex.shdr_sdk.utils.withContextCommonPool

import okhttp3.RequestBody
import android.util.Log
import com.welremex.shdr_sdk.utils.StringUtils
import com.elvishew.xlog.XLog

/**
 * The context is used only to resolve string resources for failure messages.
 */
class RecordPresenter(val context: Context) : BasePresenterImpl<IRecordView>(), IRecordPresenter {

    /**
     * Every network call in this class goes through this instance. Each call's Observable is read
     * synchronously with blockingFirst.
     */
    val service: RecordService = ServiceManager.getInstance().createService(RecordService::class.java)
    private val aiService = AIServiceManager.getInstance().createService(RecordService::class.java)

    /**
     * Starts the step request and the server-time request at the same time on the common pool,
     * then waits for both. Success needs both to succeed with non-null data. Failures are checked
     * in a fixed order: token overdue on either response wins, then server busy on either.
     * Example: if the steps succeed and the time response is busy, the busy string is shown.
     */
    override fun init(nums: ArrayList<String>) {
        launchUI(job = job) {
            try {
                val stepDeferred =
                    asyncCommonPool { stepDeferred(nums) }
                val timeDeferred =
                        asyncCommonPool { serverTimeDeferred() }

                // The steps result is awaited first. If it throws, the catch block handles it and
                // the time result is never read.
                val stepResponse: Response<RecordSteps> = stepDeferred.await()
                val timeResponse: Response<ServerTime> = timeDeferred.await()
                if (stepResponse.isSuccess && stepResponse.data != null && timeResponse.isSuccess && timeResponse.data != null) {
                    view!!.initSucc(stepResponse.data!!, timeResponse.data!!.time)
                } else {
                    if (stepResponse.isTokenOverDue || timeResponse.isTokenOverDue) {
                        view!!.initFail(
                            context.resources.getString(R.string.re_login_tpsl))
                    } else {
                        if (stepResponse.isServerBusy || timeResponse.isServerBusy) {
                            view!!.initFail(
                                context.resources.getString(R.string.server_busy_tpsl))
                        } else {
                            // Only the step response's message is used here. The time response's
                            // message never reaches the view.
                            view!!.initFail(stepResponse.message ?: context.resources.getString(
                                    R.string.data_abnormal_tpsl))
                        }
                    }
                }
            } catch (e: Throwable) {
                view!!.initFail(e.handleException().message)
            }
        }
    }

    /**
     * Works like the two-argument init, with a geo lookup for the given coordinates as a third
     * parallel request. All three responses must succeed with data. The final fallback always uses
     * the data-abnormal string and ignores any server message.
     */
    override fun init(nums: ArrayList<String>, longitude: String, latitude: String) {
        launchUI(job = job) {
            try {
                val stepDeferred =
                    asyncCommonPool { stepDeferred(nums) }
                val timeDeferred =
                        asyncCommonPool { serverTimeDeferred() }
                val geoInfoDeferred =
                        asyncCommonPool {
                            geoInfoDeferred(longitude, latitude)
                        }

                val stepResponse: Response<RecordSteps> = stepDeferred.await()
                val timeResponse: Response<ServerTime> = timeDeferred.await()
                val geoInofResponse: Response<GeoInfoResponse> = geoInfoDeferred.await()
                if (stepResponse.isSuccess && stepResponse.data != null && timeResponse.isSuccess &&
                        timeResponse.data != null && geoInofResponse.isSuccess && geoInofResponse.data != null) {
                    // Geo data is passed along with the steps and the server time only on this
                    // path.
                    view!!.initSucc(stepResponse.data!!, timeResponse.data!!.time,
                            geoInofResponse.data!!)
                } else {
                    if (stepResponse.isTokenOverDue || timeResponse.isTokenOverDue || geoInofResponse.isTokenOverDue) {
                        view!!.initFail(
                            context.resources.getString(R.string.re_login_tpsl))
                    } else {
                        if (stepResponse.isServerBusy || timeResponse.isServerBusy || geoInofResponse.isServerBusy) {
                            view!!.initFail(
                                context.resources.getString(R.string.server_busy_tpsl))
                        } else {
                            view!!.initFail(context.resources.getString(
                                    R.string.data_abnormal_tpsl))
                        }
                    }
                }
            } catch (e: Throwable) {
                view!!.initFail(e.handleException().message)
            }
        }
    }

    /**
     * The loading indicator is shown synchronously before the coroutine starts. finishNotify hides
     * it on every branch, including exceptions.
     */
    override fun recordFinishNotify(request: RecordNotifyRequest) {
        view!!.showLoading("处理中...")
        launchUI(job = job) {
            finishNotify(request)
        }
    }

    /**
     * savePreCheckCall hides the loading shown here on every outcome, including thrown errors.
     */
    override fun savePreCheck(request: SavePreResultRequest) {
        view!!.showLoading("处理中...")
        launchUI(job = job) {
            savePreCheckCall(request)
        }
    }

    /**
     * No loading indicator is shown for this call. trialFinishNotifyCall reports only through the
     * trial callbacks.
     */
    override fun trialFinishNotify(request: TrialNotifyRequest) {
        launchUI(job = job) {
            trialFinishNotifyCall(request)
        }
    }

    /**
     * Any failure is only printed and logged. The view is never told whether the upload succeeded.
     */
    override fun uploadLogFile(filePath: String, policyList: java.util.ArrayList<String>) {
        launchUI {
            uploadLogFileCall(policyList, filePath)
        }
    }

    /**
     * Server busy is checked before token overdue here, so a response flagged as both reports
     * busy. The finally block hides the loading indicator on every outcome.
     */
    override fun recordStartVerify(request: RecordStartVerificationRequest) {
        view!!.showLoading("处理中...")
        launchUI(job = job) {
            try {
                val response: Response<RecordStartVerificationResponse> =
                    withContextCommonPool {
                        recordStartVerifyResponse(request)
                    }
                // The view needs a non-null payload to start recording, so success requires data
                // as well as isSuccess.
                if (response.isSuccess && response.data != null) {
                    view!!.recordStartVerifySucc(response.data!!)
                } else {
                    if (response.isServerBusy) {
                        view!!.recordStartVerifyFail(
                            context.resources.getString(R.string.server_busy_tpsl))
                    } else {
                        if (response.isTokenOverDue) {
                            view!!.recordStartVerifyFail(
                                context.resources.getString(R.string.re_login_tpsl))
                        } else {
                            view!!.recordStartVerifyFail(response.message
                                    ?: context.resources.getString(R.string.data_abnormal_tpsl))
                        }
                    }
                }

            } catch (e: Throwable) {
                view!!.recordStartVerifyFail(e.handleException().message)
            } finally {
                view!!.hideLoading()
            }
        }
    }

    /**
     * Shows loading, then hands the work to uploadNotifyCall. Note that infoRequest and request
     * are passed in the reverse order.
     */
    override fun uploadNotify(request: UploadNotifyRequest, infoRequest: UploadInfoRequest,
    srcFilePath: String, zipFilePath: String) {
        view!!.showLoading("初始化中...")
        launchUI(job = job) {
            uploadNotifyCall(infoRequest, request, srcFilePath, zipFilePath)
        }
    }

    /**
     * The request body is built on the caller's thread before launching, so an error while
     * building it is not caught below. The call runs on the common pool, and the view is reached
     * through a safe call. Token overdue is checked before server busy. The failure texts here are
     * literals, not string resources.
     */
    override fun uploadSuccNotify(recordResult: RecordResult) {
        val request = createUploadRequest(recordResult)
        launchCommonPool(job) {
            try {
                val response: Response<RecordFinishNotifyResponse> =
                    service.uploadFinishNotify(request).blockingFirst()
                if (response.isSuccess && response.data != null) {
                    view?.onUploadVideoSuccess()
                } else if (response.isTokenOverDue) {
                    view?.onUploadVideoFail("登录过期,请重新进入双录")
                } else if (response.isServerBusy) {
                    view?.onUploadVideoFail("访问人数较多,请稍后再试")
                } else {
                    view?.onUploadVideoFail("双录查询出错,请稍后再试")
                }
            } catch (e: Throwable) {
                view?.onUploadVideoFail(e.handleException().message)
            }
        }
    }

    /**
     * Builds the upload-finish body from one of two picture sources. If pictures is null or empty,
     * the nested newPictures lists are flattened in order. Otherwise only pictures with a non-null
     * pointId are added. Example: pictures [A(pointId=null), B(pointId=5)] gives a list holding
     * only B's entry.
     */
    private fun createUploadRequest(recordResult: RecordResult): RequestBody {
        val pointPictures = recordResult.pictures
        var list = ArrayList<UploadFinishNotifyPicture>()
        if (pointPictures == null || pointPictures.isEmpty()) {
            // Each element of newPictures is itself iterated, so every inner picture becomes one
            // entry in the flat list.
            for (picture in recordResult.newPictures) {
                for (pic in picture) {
                    // Missing or out-of-range times are sent as -1
                    val uploadPicture = UploadFinishNotifyPicture(pic.picName, pic.stepName,
                            pic.picType, pic.pointId, pic.busiType, pic.timeNode, pic.pointAiCheck,
                            pic.pointAiCheckDesc,
                            pic.pointStartTime?.toInt()?.takeIf { it >= 0 } ?: -1,
                            pic.pointEndTime?.toInt()?.takeIf { it > 0 } ?: -1,
                            pic.pointAiCheckTime?.toInt()?.takeIf { it > 0 } ?: -1,
                            pic.pointAiCheckTime?.toInt()?.takeIf { it > 0 } ?: -1
                    )
                    list.add(uploadPicture)
                }
            }
        } else {
            // A start time of 0 is kept because its test is >= 0. The end and AI check times must
            // be greater than 0. Example: start 0 and end 0 are sent as 0 and -1.
            for (picture in pointPictures) {
                if (picture.pointId == null) {
                    val uploadPicture = UploadIDPicture(picture.picName, picture.picType,
                            picture.busiType)
                } else {
                    val uploadPicture = UploadFinishNotifyPicture(picture.picName, picture.stepName,
                            picture.picType, picture.pointId, picture.busiType, picture.timeNode,
                            picture.pointAiCheck, picture.pointAiCheckDesc,
                            picture.pointStartTime?.toInt()?.takeIf { it >= 0 } ?: -1,
                            picture.pointEndTime?.toInt()?.takeIf { it > 0 } ?: -1,
                            picture.pointAiCheckTime?.toInt()?.takeIf { it > 0 } ?: -1,
                            picture.pointAiCheckTime?.toInt()?.takeIf { it > 0 } ?: -1
                    )
                    list.add(uploadPicture)
                }
            }
        }
        // Every field except the picture list is copied unchanged from recordResult.
        val requestParam = UploadFinishNotifyRequest(recordResult.source,
                recordResult.contNo, recordResult.comCode, recordResult.riskTypes, recordResult.scanDateTime,
                recordResult.video, list, recordResult.zipUrl,
                recordResult.versionNum, recordResult.serialNum, recordResult.eqInfor,
                recordResult.aiCheck, recordResult.identityChecks, recordResult.recordLocations, recordResult.docs )

        // Serializes the request object into the RequestBody sent by uploadSuccNotify.
        return RequestUtils.createRequest(requestParam)
    }

    /**
     * Despite the suspend modifier, this blocks its thread on blockingFirst. It is called only
     * inside asyncCommonPool, so the waiting happens off the UI coroutine.
     */
    private suspend fun stepDeferred(nums: ArrayList<String>): Response<RecordSteps> =
            service.getRecordSteps(RequestUtils.createRecordStepsRequest(nums)).blockingFirst()

    /**
     * Blocks in the same way and is awaited together with the step request in both init overloads.
     */
    private suspend fun serverTimeDeferred(): Response<ServerTime> =
            service.getServerTime().blockingFirst()

    /**
     * The coordinates are passed to the service as the strings given to init.
     */
    private suspend fun geoInfoDeferred(longitude: String, latitude: String): Response<GeoInfoResponse> =
            service.getGeoInfo(longitude, latitude).blockingFirst()

    /**
     * 記録終了通知
     */
    private suspend fun finishNotify(request: RecordNotifyRequest) {
        // Every branch hides the loading indicator before reporting, so the view is never left in
        // a loading state. Server busy is checked before token overdue.
        try {
            val requestBody = RequestUtils.createRequest(request)
            // The blocking call is moved to the common pool, so this coroutine suspends rather
            // than blocking the UI thread.
            val response = withContextCommonPool {
                service.recordFinishNotify(requestBody).blockingFirst()
            }
            if (response.isSuccess && response.data != null) {
                view.hideLoading()
                // On success only the contract number from the response reaches the view.
                view.recordFinishNotifySucc(response.data.contNo)
            } else if (response.isServerBusy) {
                view.hideLoading()
                view.recordFinishNotifyFail(context.resources.getString(R.string.server_busy_tpsl))
            } else if (response.isTokenOverDue) {
                view.hideLoading()
                view.recordFinishNotifyFail(context.resources.getString(R.string.re_login_tpsl))
            } else {
                view.hideLoading()
                view.recordFinishNotifyFail(
                    response.message ?: context.resources.getString(R.string.data_abnormal_tpsl)
                )
            }
        } catch (e: Throwable) {
            view.hideLoading()
            view.recordFinishNotifyFail(e.handleException().message)
        }
    }

    /**
     * Serializes the request and blocks until the first emission. recordStartVerify calls it
     * inside withContextCommonPool.
     */
    private suspend fun recordStartVerifyResponse(request: RecordStartVerificationRequest): Response<RecordStartVerificationResponse> =
            service.verifyRecordStart(RequestUtils.createRequest(request)).blockingFirst()

    /**
     * Blocks until the first emission; savePreCheckCall calls it on the common pool.
     */
    private suspend fun savePreCheckResponse(requestBody: RequestBody): Response<Boolean> =
            service.savePreCheck(requestBody).blockingFirst()

    /**
     * Works in two stages. First it zips the source files and fetches upload info. Only if that
     * succeeds does it send the upload notify. A failed first stage reports its own error, and the
     * notify request is never sent. Zipping errors are thrown inside the try block, so they end up
     * in uploadNotifyFail.
     */
    private suspend fun uploadNotifyCall(infoRequest: UploadInfoRequest, request: UploadNotifyRequest,
            srcFilePath: String, zipFilePath: String) {
        try {
            val body = RequestUtils.createRequest(infoRequest)
            val result =
                withContextCommonPool { uploadInfoResponse(srcFilePath, zipFilePath, body) }
            // The second request body is built only after the first stage succeeds.
            if (result.isSuccess && result.data != null) {
                val requestBody = RequestUtils.createRequest(request)
                val register = withContextCommonPool { uploadNotifyResponse(requestBody) }
                // On success the view receives the data of the upload info response
                if (register.isSuccess && register.data != null) {
                    view.uploadNotifySucc(result.data)
                } else when {
                    register.isServerBusy -> view.uploadNotifyFail(context.resources.getString(R.string.server_busy_tpsl))
                    register.isTokenOverDue -> view.uploadNotifyFail(context.resources.getString(R.string.re_login_tpsl))
                    else -> view.uploadNotifyFail(register.message ?: context.resources.getString(R.string.data_abnormal_tpsl))
                }

            } else when {
                // Failures are mapped the same way for both stages: busy first, then token
                // overdue, then message or data-abnormal.
                result.isServerBusy -> view.uploadNotifyFail(context.resources.getString(R.string.server_busy_tpsl))
                result.isTokenOverDue -> view.uploadNotifyFail(context.resources.getString(R.string.re_login_tpsl))
                else -> view.uploadNotifyFail(result.message ?: context.resources.getString(R.string.data_abnormal_tpsl))
            }
        } catch (e: Throwable) {
            view.uploadNotifyFail(e.handleException().message)
        }
    }

    /**
     * The zip is written before the request, so if zipping throws, no network call is made. This
     * runs under withContextCommonPool, which keeps the file work and the blocking call off the UI
     * coroutine.
     */
    private fun uploadInfoResponse(srcFilePath:String,zipFilePath: String,uploadInfoRequest: RequestBody): Response<UploadInfoResponse> {
            FileUtils.zipFiles(srcFilePath, zipFilePath)
            return service.getUploadInfoOss(uploadInfoRequest).blockingFirst()
    }


    private suspend fun uploadLogFileCall(policyList: ArrayList<String>, filePath: String){
        try {
            // Joins the policy numbers with "|" into one applyCodes value.
            val policyStr = StringUtils.policyNum2Str(policyList,"|")
            // Sent as the text parts of the multipart request. The file at filePath goes in the
            // part named logFile.
            val textData = mapOf("appType" to "android", "applyCodes" to policyStr)

            val uploadInfoRequest = RequestUtils.createFileMultipartRequest(textData,
                    mapOf("logFile" to filePath))

            // The response is discarded; only thrown errors reach the catch block.
            withContextCommonPool { service.uploadLogFile(uploadInfoRequest).blockingFirst()}

        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            Log.d("record_presenter","response exception")
        }
    }

    /**
     * Blocks until the first emission; it is only called inside withContextCommonPool.
     */
    private fun uploadNotifyResponse(uploadNotifyRequest: RequestBody): Response<RecordFinishNotifyResponse> {
            return service.uploadNotify(uploadNotifyRequest).blockingFirst()
    }

    private suspend fun savePreCheckCall(request: SavePreResultRequest){
        try {
            val requestBody = RequestUtils.createRequest(request)
            val response = withContextCommonPool {
                savePreCheckResponse(requestBody)
            }

            // A successful save only hides loading and writes a log line. The view gets no success
            // callback, only savePreResultFail on errors.
            if (response.isSuccess && response.data != null) {
                view.hideLoading()
                XLog.e("预检结果保存成功")
            } else {
                // Every branch hides loading before reporting the failure, in the same way as
                // finishNotify.
                when {
                    response.isServerBusy -> {
                        view.hideLoading()
                        view.savePreResultFail(context.resources.getString(R.string.server_busy_tpsl))
                    }
                    response.isTokenOverDue -> {
                        view.hideLoading()
                        view.savePreResultFail(context.resources.getString(R.string.re_login_tpsl))
                    }
                    else -> {
                        view.hideLoading()
                        view.savePreResultFail(response.message?:context.resources.getString(R.string.data_abnormal_tpsl))
                    }
                }
            }
        } catch (throwable:Throwable){
            view.hideLoading()
            // handleException turns the throwable into an exception whose message is shown to the
            // user.
            val exception = throwable.handleException()
            view.savePreResultFail(exception.message)
        }
    }

    /**
     * 试听结果授权接口
     */
    private suspend fun trialFinishNotifyCall(request:TrialNotifyRequest){
        // Success needs only isSuccess; the data payload is not checked. Token overdue is checked
        // before server busy, and the fallback ignores the server's message.
        try {
            val requestBody = RequestUtils.createRequest(request)
            val response = withContextCommonPool{service.trialFinishNotify(requestBody).blockingFirst()}

            if(response.isSuccess){
                view.trialFinishNotifySucc()
            } else {
                when {
                    response.isTokenOverDue -> view.trialFinishNotifyFail(context.resources.getString(R.string.re_login_tpsl))
                    response.isServerBusy -> view.trialFinishNotifyFail(context.resources.getString(R.string.server_busy_tpsl))
                    else -> view.trialFinishNotifyFail(context.resources.getString(R.string.data_abnormal_tpsl))
                }
            }


        } catch (throwable: Throwable) {
            // Thrown errors are converted the same way as elsewhere and reported through
            // trialFinishNotifyFail.
            val exception = throwable.handleException()
            view.trialFinishNotifyFail(exception.message)
        }
    }
}
