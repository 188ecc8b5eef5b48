/*
 * Runs the home screen's network calls in viewModelScope and publishes their results through
 * StateLiveData or SingleLiveEvent fields that the screen observes. Paging, QR-code recording and
 * update checks go through HomeRepo, which writes into the StateLiveData passed to it. Policy
 * details, configuration, verify sessions, room creation and SMS calls go straight to services
 * from ServiceManager or AIServiceManager, each blocking request run inside withContextCommonPool.
 * A failure becomes a short toast: a server-busy or re-login string, the server's message, or a
 * generic data-abnormal string. loadMainPolicyDetail chains two requests and posts results only
 * when both succeed.
 */
package com.example.home.viewmodel

import androidx.lifecycle.viewModelScope
import androidx.paging.ExperimentalPagingApi
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.blankj.utilcode.util.ToastUtils
import com.example.common.base.BaseViewModel
import com.example.common.base.app.CommonHelper
import com.example.common.network.RequestBodyHelper
import com.example.common.network.net.StateLiveData
import com.example.common.utils.SingleLiveEvent
import com.example.home.bean.Repo
import com.example.home.bean.UpdateRequestBean
import com.example.home.repo.HomeRepo
import com.example.home.resp.UpdateResp
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.exception.handleException
import com.welremex.shdr_sdk.service.AIServiceManager
import com.welremex.shdr_sdk.service.ConfigService
import com.welremex.shdr_sdk.service.MeetingService
import com.welremex.shdr_sdk.service.PolicyDetailService
import com.welremex.shdr_sdk.service.RecordService
import com.welremex.shdr_sdk.service.ServiceManager
import com.welremex.shdr_sdk.service.model.ConfigResponse
import com.welremex.shdr_sdk.service.model.CreateRoomRequest
import com.welremex.shdr_sdk.service.model.CreateRoomResponse
import com.welremex.shdr_sdk.service.model.LocalVerifyResponse
import com.welremex.shdr_sdk.service.model.LocalVerifySessionRequest
import com.welremex.shdr_sdk.service.model.PolicyDetailItem
import com.welremex.shdr_sdk.service.model.SendSMSRequest
import com.welremex.shdr_sdk.service.model.VerifySMSRequest
import com.welremex.shdr_sdk.utils.Configs
import com.welremex.shdr_sdk.utils.RequestUtils
import com.welremex.shdr_sdk.utils.StringUtils
import com.welremex.shdr_sdk.utils.withContextCommonPool
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * The four service fields below are created once for each view model instance, and the repository
 * arrives through the constructor.
 */
@ExperimentalPagingApi
class HomeViewModel(private val repo: HomeRepo) : BaseViewModel() {

    /**
     * Used only by loadMainPolicyDetail for the policy detail request.
     */
    private val service =
        ServiceManager.getInstance().createService(PolicyDetailService::class.java)

    /**
     * Obtained from AIServiceManager rather than ServiceManager, and shared by createRoom, sendSMS
     * and verifySMS.
     */
    private val remoteService =
        AIServiceManager.getInstance().createService(MeetingService::class.java)

    private val configService =
        ServiceManager.getInstance().createService(ConfigService::class.java)

    private val recordService =
        ServiceManager.getInstance().createService(RecordService::class.java)

    /**
     * Handed to repo.recordByQrCode, which fills it, so this class never sets it directly.
     */
    val recordByQrCodeLiveData = StateLiveData<String>()

    /**
     * Set only in loadMainPolicyDetail, right after policyDetailItemListsLiveData, so the policy
     * list is already current when this value arrives.
     */
    val configResponseLiveData = SingleLiveEvent<ConfigResponse>()

    val policyDetailItemListsLiveData = SingleLiveEvent<ArrayList<PolicyDetailItem>>()

    val localVerifyResponseLiveData = SingleLiveEvent<LocalVerifyResponse>()

    val createRoomResponseLiveData = SingleLiveEvent<CreateRoomResponse>()

    /**
     * Set to true on every path through createRoom except the success return, including after an
     * exception.
     */
    val createRoomFailLiveData = SingleLiveEvent<Boolean>()

    val sendSMSSuccLiveData = SingleLiveEvent<Boolean>()

    val verifySMSSuccLiveData = SingleLiveEvent<Boolean>()

    fun getPagingData(): Flow<PagingData<Repo>> {
        // cachedIn keeps loaded pages in viewModelScope so a new collector reuses them. Each call
        // builds a new cached flow from the repository, so a caller should hold on to the returned
        // flow.
        return repo.getPagingData().cachedIn(viewModelScope)
    }

    fun recordByQrCode(param: String, agentCode: String) {
        viewModelScope.launch {
            repo.recordByQrCode(param, agentCode, recordByQrCodeLiveData)
        }
    }

    val updateLiveData = StateLiveData<UpdateResp>()

    fun update(osType: String, version: String, deviceId: String) {
        viewModelScope.launch {
            // The request body is built from UpdateRequestBean inside the coroutine and passed
            // with updateLiveData to the repository.
            val requestBody =
                RequestBodyHelper.getRequestBody(UpdateRequestBean(osType, version, deviceId))
            repo.update(requestBody, updateLiveData)
        }
    }

    /**
     * 主页获取保单详情信息
     */
    fun loadMainPolicyDetail(
        nums: ArrayList<String>,
        recordType: String,
        configCodes: String,
        trial: Boolean = false
    ) {
        viewModelScope.launch {
            try {
                val policyDetailResponse = withContextCommonPool {
                    val request = RequestUtils.createPolicyDetailRequest(nums, trial)
                    // blockingFirst waits for the observable's first item, and an error it emits
                    // is thrown into the catch below.
                    service.getPolicyDetail(request).blockingFirst()
                }
                // Any failure stops here, so the configuration request is never sent. Server-busy
                // is checked before token expiry, and the server message is used only when neither
                // flag is set.
                if (!policyDetailResponse.isSuccess || policyDetailResponse.data == null) {
                    if (policyDetailResponse.isServerBusy) {
                        ToastUtils.showShort(R.string.server_busy_tpsl)
                        return@launch
                    } else if (policyDetailResponse.isTokenOverDue) {
                        ToastUtils.showShort(R.string.re_login_tpsl)
                        return@launch
                    } else {
                        val message = policyDetailResponse.message
                            ?: CommonHelper.context.resources.getString(R.string.data_abnormal_tpsl)
                        ToastUtils.showShort(message)
                        return@launch
                    }
                }

                val configResp = withContextCommonPool {
                    // Sent only after policy details succeeded. The policy numbers are joined by
                    // StringUtils.policyNum2Str and sent with the stored agent code, the
                    // "APP_CONFIG" key and the same trial flag.
                    configService.getConfigByPolicyNew(
                        StringUtils.policyNum2Str(nums),
                        Configs.agentInfo.agentCode,
                        "APP_CONFIG",
                        trial
                    ).blockingFirst()
                }
                if (configResp.isSuccess && configResp.data != null) {
                    // The only place these two events are set, so a policy list is published only
                    // together with its configuration.
                    policyDetailItemListsLiveData.value = policyDetailResponse.data
                    configResponseLiveData.value = configResp.data
                    return@launch
                } else if (configResp.isServerBusy) {
                    ToastUtils.showShort(R.string.server_busy_tpsl)
                    return@launch
                } else if (configResp.isTokenOverDue) {
                    ToastUtils.showShort(R.string.re_login_tpsl)
                    return@launch
                } else {
                    val message = configResp.message ?: CommonHelper.context.resources.getString(R.string.data_abnormal_tpsl)
                    ToastUtils.showShort(message)
                }

            } catch (e: Throwable) {
                // handleException turns any throwable into an exception whose message is shown as
                // the toast.
                val exception = e.handleException()
                ToastUtils.showShort(exception.message)
            }
        }
    }

    fun getVerifySession(request: LocalVerifySessionRequest) {
        viewModelScope.launch {
            try {
                val resp = withContextCommonPool {
                    recordService.getVerifySession(
                        RequestUtils.createRequest(request)
                    ).blockingFirst()
                }
                if (resp.isSuccess && resp.data != null) {
                    localVerifyResponseLiveData.value = resp.data
                } else if (resp.isTokenOverDue) {
                    ToastUtils.showShort(CommonHelper.context.resources.getString(R.string.re_login_tpsl))
                } else if (resp.isServerBusy) {
                    ToastUtils.showShort(CommonHelper.context.resources.getString(R.string.server_busy_tpsl))
                } else {
                    val message =
                        resp.message ?: CommonHelper.context.resources.getString(R.string.data_abnormal_tpsl)
                    ToastUtils.showShort(message)
                }
            } catch (e: Throwable) {
                val exception = e.handleException()
                ToastUtils.showShort(exception.message)
            }
        }
    }

    fun createRoom(request: CreateRoomRequest) {
        viewModelScope.launch {
            try {
                val resp = withContextCommonPool {
                    remoteService.createRoom(RequestUtils.createRequest(request)).blockingFirst()
                }
                if (resp.isSuccess && resp.data != null) {
                    createRoomResponseLiveData.value = resp.data
                    // Only success returns early. Every other branch falls through to the failure
                    // event below.
                    return@launch
                } else if (resp.isTokenOverDue) {
                    ToastUtils.showShort(CommonHelper.context.resources.getString(R.string.re_login_tpsl))
                } else if (resp.isServerBusy) {
                    ToastUtils.showShort(CommonHelper.context.resources.getString(R.string.server_busy_tpsl))
                } else {
                    // The server's own message is not shown here, unlike the other calls.
                    ToastUtils.showShort(CommonHelper.context.resources.getString(R.string.data_abnormal_tpsl))
                }
            } catch (e: Throwable) {
                // Exceptions get a fixed message asking the user to tap the remote recording
                // button again to create a room.
                ToastUtils.showShort("双录房间创建异常，请重新点击远程双录按钮，创建房间")
            }
            // Lets the screen react to any failed attempt, whether from an error response or an
            // exception.
            createRoomFailLiveData.value = true
        }
    }

    fun sendSMS(sessionId: String, request: SendSMSRequest, isResend: Boolean) {
        viewModelScope.launch {
            try {
                val resp = withContextCommonPool {
                    remoteService.sendSMS(sessionId, RequestUtils.createRequest(request)).blockingFirst()
                }
                // Success depends only on isSuccess, and a response without data still counts.
                if (resp.isSuccess) {
                    sendSMSSuccLiveData.value = true
                } else {
                    // The fallback message says the verification code could not be sent and to try
                    // again later.
                    val msg = resp.message ?: "发送验证码失败，请稍后重试"
                    ToastUtils.showShort(msg)
                }
            } catch (e: Throwable) {
                val exception = e.handleException()
                ToastUtils.showShort(exception.message)
            }
        }
    }

    fun verifySMS(sessionId: String, request: VerifySMSRequest) {
        viewModelScope.launch {
            try {
                val resp = withContextCommonPool {
                    remoteService.verifySMS(sessionId, RequestUtils.createRequest(request))
                        .blockingFirst()
                }
                // Every path posts a value, so an observer always hears back. True requires
                // isSuccess plus data with pass set. For example, pass true with isSuccess false
                // posts false.
                if (resp.data != null) {
                    val success = resp.isSuccess
                            && resp.data != null
                            && resp.data!!.pass
                    verifySMSSuccLiveData.value = success
                } else {
                    verifySMSSuccLiveData.value = false
                }
            } catch (e: Throwable) {
                // An exception posts false with no toast, unlike the other calls.
                verifySMSSuccLiveData.value = false
            }
        }
    }
}
