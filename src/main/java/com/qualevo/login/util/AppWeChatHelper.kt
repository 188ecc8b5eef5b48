/*
 * Keeps one shared WeChat API client behind a holder-object singleton: getWeChat returns the
 * stored client or calls init, which builds one from the application context and registers the app
 * ID.
 */
package com.qualevo.login.util

import android.content.Context
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信授权登录Helper
 */
class AppWeChatHelper private constructor() {
    private var iwxApi: IWXAPI? = null
    /**
     * Calling this again replaces any existing client.
     */
    fun init(context: Context): IWXAPI {
        iwxApi = WXAPIFactory.createWXAPI(context.applicationContext, WECHAT_APP_ID, true)
        iwxApi?.registerApp(WECHAT_APP_ID)
        return iwxApi!!
    }

    fun getWeChat(context: Context): IWXAPI {
        return if (iwxApi == null) init(context) else iwxApi!!
    }


    companion object {
        const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"
        val instance: AppWeChatHelper = Holder.holder
    }

    private object Holder {
        val holder = AppWeChatHelper()
    }
}
