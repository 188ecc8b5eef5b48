/*
 * Activity that receives results from the WeChat SDK. Each incoming intent is passed to the API
 * object, which calls back onReq or onResp, and onResp closes the activity whatever the outcome.
 */
package com.example.framework.wxapi

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.elvishew.xlog.XLog
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXEntryActivity : AppCompatActivity(), IWXAPIEventHandler {

    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        XLog.e("")

        // Passing false as the third argument turns off signature checking for this API instance.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)

        api?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        XLog.e("")

        // setIntent makes getIntent return the newest intent rather than the one that first
        // started the activity.
        setIntent(intent)

        api?.handleIntent(intent, this)
        finish()
    }


    override fun onReq(req: BaseReq?) {
        XLog.e("")
    }

    override fun onResp(res: BaseResp?) {
        val errCode = res?.errCode

        when (errCode) {
            // The cast assumes a successful response is a login authorization reply. If it is not,
            // the exception is caught and the activity still finishes; a null response has a null
            // code and falls to the else branch.
            BaseResp.ErrCode.ERR_OK -> try {
                // 授权登录返回的code
                val code = (res as SendAuth.Resp).code
                finish()
            } catch (e: Exception) {
                finish()
                e.printStackTrace()
            }

            //用户取消
            BaseResp.ErrCode.ERR_USER_CANCEL ->
                finish()
            //用户拒绝授权
            BaseResp.ErrCode.ERR_AUTH_DENIED ->
                finish()

            else -> finish()
        }
    }
}
