/*
 * Drives a policy-detail screen: each method runs a blocking network call off the UI thread
 * through withContextCommonPool inside launchUI(job), then reports back on a paired success or
 * failure view callback. The two detail loaders chain two requests, policy details first and then
 * the "APP_CONFIG" config for the same policy numbers, and report success only when both return
 * data. Failed responses are mapped to localized busy, re-login or data-abnormal strings, or to
 * the server's message. Methods that call showLoading end with hideLoading in a finally block, so
 * the indicator clears on success, failure or exception.
 */
package com.welremex.shdr_sdk.detail.contract

import android.content.Context
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BasePresenterImpl
import com.welremex.shdr_sdk.base.BaseView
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
import com.welremex.shdr_sdk.service.model.PolicyListItem
import com.welremex.shdr_sdk.service.model.SendSMSRequest
import com.welremex.shdr_sdk.service.model.VerifySMSRequest
import com.welremex.shdr_sdk.service.model.VerifySMSResponse
import com.welremex.shdr_sdk.service.response.Response
import com.welremex.shdr_sdk.utils.Configs
import com.welremex.shdr_sdk.utils.RequestUtils
import com.welremex.shdr_sdk.utils.StringUtils
import com.welremex.shdr_sdk.utils.launchUI
import com.welremex.shdr_sdk.utils.withContextCommonPool

class PolicyDetailPresenter(private val context: Context) : BasePresenterImpl<IPolicyDetailView>(), IPolicyDetailPresenter {
    val service = ServiceManager.getInstance().createService(PolicyDetailService::class.java)
    /**
     * Built from AIServiceManager rather than ServiceManager, so room creation and SMS calls go
     * through that manager's service setup, unlike the other three fields.
     */
    val remoteService = AIServiceManager.getInstance().createService(MeetingService::class.java)
    val configService = ServiceManager.getInstance().createService(ConfigService::class.java)
    val recordService = ServiceManager.getInstance().createService(RecordService::class.java)

    /**
     * Collects busiNum from each list item, in input order, into the request list. On full success
     * the view receives the detail data, the original nums list and the config data. An empty nums
     * list still sends both requests with no numbers.
     */
    override fun loadPolicyDetail(nums: ArrayList<PolicyListItem>, recordType: String, configCodes: String, trial: Boolean) {
        view.showLoading("加载中...")
        val policyNumList = arrayListOf<String>()
        nums.forEach {
            policyNumList += it.busiNum
        }
        launchUI(job) {
            try {
                val response = withContextCommonPool {
                    // blockingFirst waits on the pool thread for the first emission; an error from
                    // the observable is rethrown here and ends up in the catch below.
                    service.getPolicyDetail(RequestUtils.createPolicyDetailRequest(policyNumList, trial)).blockingFirst()
                }

                if (response.isSuccess && response.data != null) {
                    // The app config is only requested once the policy details have loaded
                    val configResponse = withContextCommonPool {
                        // The same numbers are joined by StringUtils.policyNum2Str for the config
                        // query, so config lines up with the details just fetched.
                        configService.getConfigByPolicyNew(StringUtils.policyNum2Str(policyNumList), Configs.agentInfo.agentCode, "APP_CONFIG", trial).blockingFirst()
                    }
                    if (configResponse.isSuccess && configResponse.data != null) {
                        view.loadPolicyDetailSucc(response.data!!, nums, configResponse.data!!)
                    } else {
                        // The busy check comes before the token check, so a response flagged as
                        // both shows the busy text; with neither flag, a null message falls back
                        // to the data-abnormal string.
                        when {
                            configResponse.isServerBusy -> view.loadPolicyDetailFail(context.resources.getString(R.string.server_busy_tpsl))
                            configResponse.isTokenOverDue -> view.loadPolicyDetailFail(context.resources.getString(R.string.re_login_tpsl))
                            else -> view.loadPolicyDetailFail(configResponse.message
                                    ?: context.resources.getString(R.string.data_abnormal_tpsl))
                        }
                    }
                } else {
                    when {
                        response.isServerBusy -> view.loadPolicyDetailFail(context.resources.getString(R.string.server_busy_tpsl))
                        response.isTokenOverDue -> view.loadPolicyDetailFail(context.resources.getString(R.string.re_login_tpsl))
                        else -> view.loadPolicyDetailFail(response.message
                                ?: context.resources.getString(R.string.data_abnormal_tpsl))
                    }
                }
            } catch (t: Throwable) {
                // Any exception from either request lands here, so exactly one failure callback
                // fires per call whichever step broke.
                view.loadPolicyDetailFail(t.handleException().message)
            } finally {
                // Runs after success, failure or exception, pairing with the showLoading call at
                // the top of this method.
                view.hideLoading()
            }
        }
    }

    /**
     * Same two-step flow as loadPolicyDetail, but it takes the policy numbers directly and its
     * success callback gets only the detail and config data, not the input list.
     */
    override fun loadMainPolicyDetail(nums: ArrayList<String>, recordType: String, configCodes: String, trial: Boolean) {
        view.showLoading("加载中...")
        launchUI(job) {
            try {
                val response = withContextCommonPool {
                    service.getPolicyDetail(RequestUtils.createPolicyDetailRequest(nums, trial)).blockingFirst()
                }

                if (response.isSuccess && response.data != null) {
                    val configResponse = withContextCommonPool {
                        configService.getConfigByPolicyNew(StringUtils.policyNum2Str(nums), Configs.agentInfo.agentCode, "APP_CONFIG", trial).blockingFirst()
                    }
                    if (configResponse.isSuccess && configResponse.data != null) {
                        view.loadMainPolicyDetailSucc(response.data!!, configResponse.data!!)
                    } else {
                        when {
                            configResponse.isServerBusy -> view.loadMainPolicyDetailFail(context.resources.getString(R.string.server_busy_tpsl))
                            configResponse.isTokenOverDue -> view.loadMainPolicyDetailFail(context.resources.getString(R.string.re_login_tpsl))
                            else -> view.loadMainPolicyDetailFail(configResponse.message
                                    ?: context.resources.getString(R.string.data_abnormal_tpsl))
                        }
                    }
                } else {
                    when {
                        response.isServerBusy -> view.loadMainPolicyDetailFail(context.resources.getString(R.string.server_busy_tpsl))
                        response.isTokenOverDue -> view.loadMainPolicyDetailFail(context.resources.getString(R.string.re_login_tpsl))
                        else -> view.loadMainPolicyDetailFail(response.message
                                ?: context.resources.getString(R.string.data_abnormal_tpsl))
                    }
                }
            } catch (t: Throwable) {
                view.loadMainPolicyDetailFail(t.handleException().message)
            } finally {
                view.hideLoading()
            }
        }
    }

    /**
     * Shows no loading indicator. On failure the token check comes before the busy check, the
     * reverse of the detail loaders.
     */
    override fun createRoom(request: CreateRoomRequest) {
        launchUI(job) {
            try {
                val response = withContextCommonPool {
                    remoteService.createRoom(RequestUtils.createRequest(request)).blockingFirst()
                }
                if (response.isSuccess && response.data != null) {
                    // Success needs both isSuccess and non-null data; a successful response with
                    // no data goes to createRoomFail.
                    view.createRoomSucc(response.data!!)
                } else {
                    when {
                        response.isTokenOverDue -> view.createRoomFail(context.resources.getString(R.string.re_login_tpsl))
                        response.isServerBusy -> view.createRoomFail(context.resources.getString(R.string.server_busy_tpsl))
                        else -> view.createRoomFail(response.message ?: context.resources.getString(R.string.data_abnormal_tpsl))
                    }
                }
            } catch (t: Throwable) {
                view.createRoomFail(t.handleException().message)
            }
        }
    }

    /**
     * Fetches only the config, taking the numbers from each item's content.busiNum. It suits
     * callers that already hold detail items and need the config refreshed.
     */
    override fun getConfig(nums: ArrayList<PolicyDetailItem>, recordType: String, configCodes: String, trial: Boolean) {
        view.showLoading("加载中...")
        val policyNumList = arrayListOf<String>()
        nums.forEach {
            policyNumList += it.content.busiNum
        }
        launchUI(job) {
            try {
                val response = withContextCommonPool {
                    configService.getConfigByPolicyNew(StringUtils.policyNum2Str(policyNumList), Configs.agentInfo.agentCode, "APP_CONFIG", trial).blockingFirst()
                }
                if (response.isSuccess && response.data != null) {
                    view.getConfigSucc(response.data!!)
                } else {
                    when {
                        response.isTokenOverDue -> view.getConfigFail(context.resources.getString(R.string.re_login_tpsl))
                        response.isServerBusy -> view.getConfigFail(context.resources.getString(R.string.server_busy_tpsl))
                        else -> view.getConfigFail(response.message ?: context.resources.getString(R.string.data_abnormal_tpsl))
                    }
                }
            } catch (t: Throwable) {
                view.getConfigFail(t.handleException().message)
            } finally {
                view.hideLoading()
            }
        }
    }

    /**
     * For a resend the loading indicator is not shown, but hideLoading in finally still runs, so
     * the view must handle a hide with no matching show.
     */
    override fun sendSMS(sessionId: String, request: SendSMSRequest, isResend: Boolean) {
        if (!isResend) view.showLoading("加载中")
        launchUI(job) {
            try {
                val response = withContextCommonPool {
                    remoteService.sendSMS(sessionId, RequestUtils.createRequest(request)).blockingFirst()
                }
                // Success depends only on isSuccess; no response data is read or passed to the
                // view.
                if (response.isSuccess) {
                    view.sendSMSSucc()
                } else {
                    // Unlike the other methods there is no busy or token mapping: the server
                    // message is shown, or a fixed fallback text if it is null.
                    view.sendSMSFail(response.message ?: "发送验证码失败，请稍后重试")
                }
            } catch (t: Throwable) {
                view.sendSMSFail(t.handleException().message)
            } finally {
                view.hideLoading()
            }
        }
    }

    /**
     * No loading indicator is shown, so nothing needs hiding afterwards.
     */
    override fun verifySMS(sessionId: String, request: VerifySMSRequest) {
        launchUI(job) {
            try {
                val response = withContextCommonPool {
                    remoteService.verifySMS(sessionId, RequestUtils.createRequest(request)).blockingFirst()
                }
                // A response that succeeds but whose data has pass set to false is treated as a
                // wrong code and routed to verifySMSFail.
                if (response.isSuccess && response.data != null && response.data!!.pass) {
                    view.verifySMSSucc(response.data!!)
                } else {
                    // Covers both a failed request and a rejected code; in either case a null
                    // message falls back to a fixed wrong-code text.
                    view.verifySMSFail(response.message ?: "验证码输入错误")
                }
            } catch (t: Throwable) {
                view.verifySMSFail(t.handleException().message)
            }
        }
    }

    /**
     * Requests a verification session through recordService and hands the returned data to the
     * view, showing the loading indicator for the duration of the call.
     */
    override fun getVerifySession(request: LocalVerifySessionRequest) {
        view.showLoading("加载中")
        launchUI(job) {
            try {
                val response = withContextCommonPool {
                    recordService.getVerifySession(RequestUtils.createRequest(request)).blockingFirst()
                }

                if (response.isSuccess && response.data != null) {
                    view.getVerifySessionSucc(response.data!!)
                } else {
                    // Token-overdue takes priority over server-busy here, so a response flagged as
                    // both asks the user to log in again.
                    when {
                        response.isTokenOverDue -> view.getVerifySessionFail(context.resources.getString(R.string.re_login_tpsl))
                        response.isServerBusy -> view.getVerifySessionFail(context.resources.getString(R.string.server_busy_tpsl))
                        else -> view.getVerifySessionFail(response.message
                                ?: context.resources.getString(R.string.data_abnormal_tpsl))
                    }
                }
            } catch (t: Throwable) {
                view.getVerifySessionFail(t.handleException().message)
            } finally {
                view.hideLoading()
            }
        }
    }
}
