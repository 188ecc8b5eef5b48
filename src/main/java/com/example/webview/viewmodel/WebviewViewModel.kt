/*
 * Runs the network calls behind a webview recording screen. Each public method launches a
 * coroutine in viewModelScope, runs a blocking service call inside withContextCommonPool, and
 * then, back in the coroutine, either posts the payload to one of the SingleLiveEvent fields or
 * shows a toast or error string. Three services are created once from ServiceManager and shared by
 * all methods. uploadNotify and loadMainPolicyDetail each chain two calls, and the second call
 * runs only if the first returned success with data. uploadSuccNotify gets its body from
 * createUploadRequest, and the set of notified contract numbers lets repeated re-record
 * notifications skip the network.
 */
package com.example.webview.viewmodel

import androidx.lifecycle.viewModelScope
import androidx.paging.ExperimentalPagingApi
import com.blankj.utilcode.util.ToastUtils
import com.elvishew.xlog.XLog
import com.example.common.base.BaseViewModel
import com.example.common.base.app.CommonHelper
import com.example.common.utils.SingleLiveEvent
import com.example.webview.repo.WebRepo
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.exception.handleException
import com.welremex.shdr_sdk.service.ConfigService
import com.welremex.shdr_sdk.service.PolicyDetailService
import com.welremex.shdr_sdk.service.RecordService
import com.welremex.shdr_sdk.service.ServiceManager
import com.welremex.shdr_sdk.service.model.ConfigResponse
import com.welremex.shdr_sdk.service.model.LocalVerifyResponse
import com.welremex.shdr_sdk.service.model.LocalVerifySessionRequest
import com.welremex.shdr_sdk.service.model.PolicyDetailItem
import com.welremex.shdr_sdk.service.model.RecordResult
import com.welremex.shdr_sdk.service.model.UploadFinishNotifyPicture
import com.welremex.shdr_sdk.service.model.UploadFinishNotifyRequest
import com.welremex.shdr_sdk.service.model.UploadIDPicture
import com.welremex.shdr_sdk.service.model.UploadInfoRequest
import com.welremex.shdr_sdk.service.model.UploadInfoResponse
import com.welremex.shdr_sdk.service.model.UploadNotifyRequest
import com.welremex.shdr_sdk.utils.Configs
import com.welremex.shdr_sdk.utils.FileUtils
import com.welremex.shdr_sdk.utils.RequestUtils
import com.welremex.shdr_sdk.utils.StringUtils
import com.welremex.shdr_sdk.utils.withContextCommonPool
import kotlinx.coroutines.launch
import okhttp3.RequestBody

/**
 * Results leave this class only through the SingleLiveEvent fields below, which the screen
 * observes; failures mostly surface as toasts or as an error string instead of a value.
 */
@ExperimentalPagingApi
class WebviewViewModel(private val repo: WebRepo) : BaseViewModel() {
    /**
     * This record service serves reRecordNotify, getVerifySession, getUploadInfoOss, uploadNotify
     * and uploadFinishNotify, so all of those calls share one instance.
     */
    private val service = ServiceManager.instance.createService(RecordService::class.java)
    private val policyDetailService =
        ServiceManager.instance.createService(PolicyDetailService::class.java)
    private val configService =
        ServiceManager.instance.createService(ConfigService::class.java)

    /**
     * Holds the contNo of every re-record notify that returned success with data, for as long as
     * this view model lives; it is only written after withContextCommonPool returns, and adding a
     * duplicate has no effect.
     */
    private var alReadyRerecordSet = HashSet<String>()

    /**
     * Carries true only; a failed notify shows a toast and never posts false, so observers should
     * treat the absence of an event as failure.
     */
    val reRecordNotifyResponseLiveData = SingleLiveEvent<Boolean>()

    fun reRecordNotify(request: UploadNotifyRequest) {
        // For example, the first call for contNo A succeeds and the set becomes {A}, so a second
        // call for A posts true at once without any request.
        if (alReadyRerecordSet.contains(request.contNo)) {
            reRecordNotifyResponseLiveData.value = true
            return
        }

        viewModelScope.launch {
            try {
                val reRecordNotifyRequest = RequestUtils.createRequest(request)
                // blockingFirst waits for the observable's first emission, which is why it runs
                // inside withContextCommonPool rather than on the main thread; any error it throws
                // reaches the catch below.
                val response = withContextCommonPool {
                    service.reRecordNotify(reRecordNotifyRequest).blockingFirst()
                }
                // The checks run in this order: success with data, server busy, token overdue,
                // then the server message or the data-abnormal fallback text. A success with null
                // data falls through to these later branches.
                if (response.isSuccess && response.data != null) {
                    alReadyRerecordSet.add(request.contNo)
                    reRecordNotifyResponseLiveData.value = true
                } else if (response.isServerBusy) {
                    ToastUtils.showShort(R.string.server_busy_tpsl)
                } else if (response.isTokenOverDue) {
                    ToastUtils.showShort(R.string.re_login_tpsl)
                } else {
                    ToastUtils.showShort(
                        response.message ?: CommonHelper.context.resources.getString(
                            R.string.data_abnormal_tpsl
                        )
                    )
                }
            } catch (e: Throwable) {
                XLog.e("")
                // handleException turns any throwable, including a network or parsing failure,
                // into an object whose message is shown as the toast.
                ToastUtils.showShort(e.handleException().message)
            }
        }
    }

    val LocalVerifyResponseLiveData = SingleLiveEvent<LocalVerifyResponse>()

    /**
     * Posts the verify session data on success. The token check comes before the busy check here,
     * so when both flags are set the re-login text wins.
     */
    fun getVerifySession(request: LocalVerifySessionRequest) {
        viewModelScope.launch {
            try {
                val response = withContextCommonPool {
                    service.getVerifySession(RequestUtils.createRequest(request)).blockingFirst()
                }
                if (response.isSuccess && response.data != null) {
                    // data was checked for null in the condition above, which is what makes the !!
                    // hold here.
                    LocalVerifyResponseLiveData.value = response.data!!
                } else if (response.isTokenOverDue) {
                    ToastUtils.showShort(R.string.re_login_tpsl)
                } else if (response.isServerBusy) {
                    ToastUtils.showShort(R.string.server_busy_tpsl)
                } else {
                    ToastUtils.showShort(
                        response.message ?: CommonHelper.context.resources.getString(
                            R.string.data_abnormal_tpsl
                        )
                    )
                }
            } catch (e: Throwable) {
                // A thrown error is only logged here, with no toast, so the observer receives
                // nothing at all.
                XLog.e(e.handleException().message)
            }
        }
    }

    val uploadInfoResponseLiveData = SingleLiveEvent<UploadInfoResponse>()
    /**
     * Always receives a non-null text: the server message, one of the resource strings, or the
     * data-abnormal fallback from the catch.
     */
    val uploadInfoResponseErrorLiveData = SingleLiveEvent<String>()

    /**
     * Zips the source path into the zip path, fetches upload info, and only after that sends the
     * notify request; the upload info is emitted only when both calls succeed.
     */
    fun uploadNotify(
        request: UploadNotifyRequest,
        infoRequest: UploadInfoRequest,
        srcFilePath: String,
        zipFilePath: String
    ) {
        viewModelScope.launch {
            try {
                val uploadInfoRequest = RequestUtils.createRequest(infoRequest)
                val result = withContextCommonPool {
                    // Zipping runs before the upload-info request in the same background block, so
                    // if zipping throws, no request is sent and the catch posts the generic error.
                    FileUtils.zipFiles(srcFilePath, zipFilePath)
                    service.getUploadInfoOss(uploadInfoRequest)
                        .blockingFirst()
                }
                // Success falls through to the notify call below, while every other branch posts
                // an error and returns from the launch; this is what keeps notify from running
                // without upload info.
                if (result.isSuccess && result.data != null) {
                    //上传文件等一系列前提操作都准备好，则上传notify接口
                } else if (result.isServerBusy) {
                    uploadInfoResponseErrorLiveData.value =
                        CommonHelper.context.resources.getString(R.string.server_busy_tpsl)
                    return@launch
                } else if (result.isTokenOverDue) {
                    uploadInfoResponseErrorLiveData.value =
                        CommonHelper.context.resources.getString(R.string.re_login_tpsl)
                    return@launch
                } else {
                    uploadInfoResponseErrorLiveData.value = result.message
                        ?: CommonHelper.context.resources.getString(R.string.data_abnormal_tpsl)
                    return@launch
                }
                val uploadNotifyRequest = RequestUtils.createRequest(request)
                val response1 = withContextCommonPool {
                    service.uploadNotify(uploadNotifyRequest).blockingFirst()
                }
                if (response1.isSuccess && response1.data != null) {
                    // Emits the data from the first upload-info call, not from the notify
                    // response, which only decides whether to emit.
                    uploadInfoResponseLiveData.value = result.data!!
                } else if (response1.isServerBusy) {
                    uploadInfoResponseErrorLiveData.value =
                        CommonHelper.context.resources.getString(R.string.server_busy_tpsl)
                } else if (response1.isTokenOverDue) {
                    XLog.e("")
                    uploadInfoResponseErrorLiveData.value =
                        CommonHelper.context.resources.getString(R.string.re_login_tpsl)
                } else {
                    uploadInfoResponseErrorLiveData.value = response1.message
                        ?: CommonHelper.context.resources.getString(R.string.data_abnormal_tpsl)
                }
            } catch (e: Throwable) {
                // Any throwable from zipping or from either call maps to the same data-abnormal
                // text, with no detail from the exception.
                uploadInfoResponseErrorLiveData.value =
                    CommonHelper.context.resources.getString(R.string.data_abnormal_tpsl)
            }
        }
    }

    /**
     * This field and configResponseLiveData are set together, only when both the policy detail
     * call and the config call succeed.
     */
    val policyDetailItemListsLiveData =
        SingleLiveEvent<ArrayList<PolicyDetailItem>>()
    val configResponseLiveData = SingleLiveEvent<ConfigResponse>()

    /**
     * 加载配置
     */
    fun loadMainPolicyDetail(
        nums: ArrayList<String>,
        recordType: String,
        configCodes: String,
        trial: Boolean = false
    ) {
        // trial is passed to both the policy detail request and the config request, so one flag
        // covers the whole chain.
        viewModelScope.launch {
            try {
                val response = withContextCommonPool {
                    // Building the request inside the background block means a failure there is
                    // also caught below and shown as a toast.
                    val request = RequestUtils.createPolicyDetailRequest(nums, trial)
                    policyDetailService
                        .getPolicyDetail(request)
                        .blockingFirst()
                }
                if (response.isSuccess && response.data != null) {
                    val configResponse = withContextCommonPool {
                        // The policy numbers are joined into one string by
                        // StringUtils.policyNum2Str, and the agent code comes from the shared
                        // Configs.agentInfo, which must already be set by the time this runs.
                        configService
                            .getConfigByPolicyNew(
                                StringUtils.policyNum2Str(nums), Configs.agentInfo.agentCode,
                                "APP_CONFIG", trial
                            ).blockingFirst()
                    }
                    if (configResponse.isSuccess && configResponse.data != null) {
                        //获取配置正常
                        policyDetailItemListsLiveData.value = response.data
                        // The policy list is posted before the config within the same step, so an
                        // observer of the list can't assume the config event has already arrived.
                        configResponseLiveData.value = configResponse.data
                    } else if (configResponse.isServerBusy) {
                        ToastUtils.showShort(R.string.server_busy_tpsl)
                    } else if (configResponse.isTokenOverDue) {
                        ToastUtils.showShort(R.string.re_login_tpsl)
                    } else {
                        ToastUtils.showShort(
                            configResponse.message
                                ?: CommonHelper.context.resources.getString(R.string.data_abnormal_tpsl)
                        )
                    }
                } else if (response.isServerBusy) {
                    ToastUtils.showShort(R.string.server_busy_tpsl)
                } else if (response.isTokenOverDue) {
                    ToastUtils.showShort(R.string.re_login_tpsl)
                } else {
                    ToastUtils.showShort(
                        response.message
                            ?: CommonHelper.context.resources.getString(R.string.data_abnormal_tpsl)
                    )
                }
            } catch (e: Throwable) {
                // Falls back to the data-abnormal text when handleException gives a null message.
                ToastUtils.showShort(
                    e.handleException().message ?: CommonHelper.context.resources.getString(
                        R.string.data_abnormal_tpsl
                    )
                )
            }
        }
    }

    /**
     * Posts true only when the finish notify returns success with data; every failure shows a
     * toast instead.
     */
    val uploadSuccResponseLiveData = SingleLiveEvent<Boolean>()
    fun uploadSuccNotify(recordResult: RecordResult) {
        viewModelScope.launch {
            try {
                // The body is built before switching to the background pool, so an exception
                // thrown while mapping the pictures is also caught below.
                val requestBody = createUploadRequest(recordResult)
                val result = withContextCommonPool {
                    service.uploadFinishNotify(requestBody)
                        .blockingFirst()
                }
                if (result.isSuccess && result.data != null) {
                    uploadSuccResponseLiveData.value = true
                } else if (result.isTokenOverDue) {
                    // This method uses inline toast texts rather than resource strings and checks
                    // the token before the busy flag.
                    ToastUtils.showShort("登录过期,请重新进入双录")
                } else if (result.isServerBusy) {
                    ToastUtils.showShort("访问人数较多,请稍后再试")
                } else {
                    ToastUtils.showShort("双录查询出错,请稍后再试")
                }
            } catch (e: Throwable) {
                ToastUtils.showShort(
                    e.handleException().message ?: CommonHelper.context.resources.getString(
                        R.string.data_abnormal_tpsl
                    )
                )
            }
        }
    }

    /**
     * Turns a RecordResult into the finish-notify body. If pictures is non-empty, it is the source
     * and newPictures is ignored; otherwise the nested newPictures lists are flattened in order.
     */
    private fun createUploadRequest(result: RecordResult): RequestBody {
        var dataPics = ArrayList<UploadFinishNotifyPicture>()
        if (result.pictures != null && !result.pictures.isNullOrEmpty()) {
            result.pictures!!.forEach {
                // Only entries with a non-null pointId are added to dataPics in this branch.
                if(it.pointId == null){
                    //身份证照片
                    UploadIDPicture(
                        picName = it.picName,
                        picType = it.picType,
                        dataType = it.busiType,
                    )
                }else{
                    // Timings are normalized to -1 when missing: the start time is kept if it is
                    // at least 0, while the end time and AI-check time are kept only if above 0.
                    // For example, start 0 stays 0, end 0 becomes -1, and null becomes -1.
                    var pic = UploadFinishNotifyPicture(
                        picName = it.picName,
                        stepName = it.stepName,
                        picType = it.picType,
                        pointId = it.pointId,
                        busiType = it.busiType,
                        timeNode = it.timeNode,
                        pointAiCheck = it.pointAiCheck,
                        pointAiCheckDesc = it.pointAiCheckDesc,
                        pointStartTime = if (it.pointStartTime != null && it.pointStartTime!! >= 0) it.pointStartTime else -1,
                        pointEndTime = if (it.pointEndTime != null && it.pointEndTime!! > 0) it.pointEndTime else -1,
                        pointAiCheckTime = if (it.pointAiCheckTime != null && it.pointAiCheckTime!! > 0) it.pointAiCheckTime else -1,
                        if (it.pointAiCheckTime != null && it.pointAiCheckTime!! > 0) it.pointAiCheckTime else -1
                    )
                    dataPics.add(pic)
                }
            }
        } else {
            // Every inner list is walked in order, so the picture order in the request follows the
            // outer and inner list order.
            result.newPictures.forEach {
                it.forEach { j ->
                    var pic = UploadFinishNotifyPicture(
                        picName = j.picName,
                        stepName = j.stepName,
                        picType = j.picType,
                        pointId = j.pointId,
                        busiType = j.busiType,
                        timeNode = j.timeNode,
                        pointAiCheck = j.pointAiCheck,
                        pointAiCheckDesc = j.pointAiCheckDesc,
                        pointStartTime = if (j.pointStartTime != null && j.pointStartTime!! >= 0) j.pointStartTime else -1,
                        pointEndTime = if (j.pointEndTime != null && j.pointEndTime!! > 0) j.pointEndTime else -1,
                        pointAiCheckTime = if (j.pointAiCheckTime != null && j.pointAiCheckTime!! > 0) j.pointAiCheckTime else -1,
                        if (j.pointAiCheckTime != null && j.pointAiCheckTime!! > 0) j.pointAiCheckTime else -1
                    )
                    dataPics.add(pic)
                }
            }
        }
        // The arguments are positional, so they must follow the constructor's parameter order;
        // swapping two fields of the same type would still compile but send wrong data.
        val uploadRequest = UploadFinishNotifyRequest(
            result.source,
            result.contNo,
            result.comCode,
            result.riskTypes,
            result.scanDateTime, result.video, dataPics, result.zipUrl,
            result.versionNum, result.serialNum, result.eqInfor, result.aiCheck, result.identityChecks, result.recordLocations
            , result.docs
        )
        // Wrapped with the same RequestUtils.createRequest helper that the other calls use to
        // build their request bodies.
        return RequestUtils.createRequest(uploadRequest)
    }
}
