/*
 * Runs the SDK login as a process-wide singleton. login stores the device id and config, requests
 * an access token and user info, and persists the user info. It then fetches the organisation's
 * APP_CONFIG items before reporting through LoginCallback. Each call replaces the coroutine Job,
 * so a new login or cancel() stops the previous one without a callback. initWeChat only hands a
 * non-null IWXAPI to WeChatManager.
 */
package com.welremex.shdr_sdk.login

import android.content.Context

import com.elvishew.xlog.XLog
import com.example.common.utils.MMKVUtil
import com.welremex.shdr_sdk.rtc.share.WeChatManager
import com.welremex.shdr_sdk.service.ConfigService
import com.welremex.shdr_sdk.service.LoginService
import com.welremex.shdr_sdk.service.ServiceManager
import com.welremex.shdr_sdk.utils.Configs
import com.welremex.shdr_sdk.utils.DeviceUtils
import com.welremex.shdr_sdk.utils.RequestUtils
import com.welremex.shdr_sdk.utils.launchUI
import com.welremex.shdr_sdk.utils.withContextCommonPool
import com.tencent.mm.opensdk.openapi.IWXAPI

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job

/**
 * The private constructor keeps Holder.holder the sole instance, created when Holder is first
 * accessed.
 */
class TPSL private constructor() {

    /**
     * 登陆回调
     */
    interface LoginCallback {
        fun onLogin(success: Boolean, desc: String?)
    }

    /**
     * 协程
     */
    private var job: Job? = null


    /**
     * 初始化微信
     */
    fun initWeChat(iwxapi: IWXAPI?): Boolean = if (iwxapi == null) false else {
        WeChatManager.getInstance().init(iwxapi)
        true
    }

    /**
     * 网络登录
     *
     * @param tpslConfig 配置
     * @param callback 登录回调
     */
    fun login(context: Context, tpslConfig: TPSLConfig, callback: LoginCallback) {
        // Without a device id the callback gets a failure and nothing in Configs changes.
        val deviceId = DeviceUtils.createDeviceId(context) ?: run {
            callback.onLogin(false, desc = "登录失败")
            return
        }
        Configs.deviceId = deviceId
        Configs.instance.init(tpslConfig)
        // The old Job is cancelled first, so only the newest login can deliver a callback; the
        // cancelled one is not reported.
        job?.cancel()
        job = Job()
        val service = ServiceManager.instance.createService(
            LoginService::class.java
        )
        launchUI(job) {
            try {
                // blockingFirst waits for the first emitted response, so that wait happens inside
                // withContextCommonPool rather than directly in launchUI.
                val response = withContextCommonPool {
                    service.getLoginResponse(
                        RequestUtils.createLoginRequest(
                            tpslConfig.authCode, tpslConfig.source
                        )
                    ).blockingFirst()
                }
                if (response.isSuccess && response.data != null) {
                    Configs.accessToken = response.data.accessToken
                    Configs.agentInfo = response.data.userInfo
                    // The user info is saved in MMKV under the key agentInfo.
                    MMKVUtil.encode(
                        "agentInfo",
                        Configs.agentInfo,
                    )
                    val configService = ServiceManager.instance.createService(
                        ConfigService::class.java
                    )
                    // The config request needs the orgCode from the login response, so it must
                    // follow the login call.
                    val configResponse = withContextCommonPool {
                        configService.getConfigByOrg(
                            Configs.agentInfo.orgCode,
                            "APP_CONFIG"
                        ).blockingFirst()
                    }
                    // Success requires a non-empty item list. loginMode is stored only here, so a
                    // failed config step leaves the access token and agent info set but loginMode
                    // unchanged.
                    if (configResponse.isSuccess && configResponse.data?.dataItems != null && configResponse.data?.dataItems?.isNotEmpty() == true) {
                        Configs.instance.initConfigParams(configResponse.data?.dataItems)
                        Configs.loginMode = response.data.loginMode
                        callback.onLogin(true, desc = response.message ?: "登录成功")
                    } else if (configResponse.isServerBusy) {
                        callback.onLogin(false, desc = "访问人数较多,请稍后再试")
                    } else {
                        callback.onLogin(false, desc = "登录接口异常")
                    }
                } else {
                    if (response.isServerBusy) {
                        callback.onLogin(false, desc = "访问人数较多,请稍后再试")
                    } else {
                        callback.onLogin(false, desc = response.message ?: "登录失败")
                    }
                }
            } catch (e: Throwable) {
                // Any exception is logged; a failure other than cancellation is reported through
                // the callback.
                XLog.e(e.message)
                // cancel() and a repeated login() both surface as CancellationException, so
                // neither triggers a failure callback.
                if (e !is CancellationException) {
                    callback.onLogin(false, desc = "登录失败")
                }
            }
        }
    }

    /**
     * 取消
     */
    fun cancel() {
        job?.cancel()
    }

    /**
     * 单例
     */
    companion object {

        /**
         * Every caller shares this instance and therefore the same Job.
         */
        val instance = Holder.holder
    }

    private object Holder {

        val holder = TPSL()
    }

}
