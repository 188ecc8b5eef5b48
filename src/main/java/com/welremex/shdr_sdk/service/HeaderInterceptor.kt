/*
 * Adds device and token headers to every outgoing OkHttp request, writes the same values through
 * MMKVUtil, then passes the rebuilt request on. The device string joins OS release, brand, model
 * and Configs.deviceId with " && " separators.
 */
package com.welremex.shdr_sdk.service

import android.text.TextUtils
import com.example.common.utils.MMKVUtil
import com.welremex.shdr_sdk.utils.Configs
import okhttp3.Interceptor

/**
 * okhttp拦截器
 */
class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
        val originalRequest = chain.request()
        val osVersion = android.os.Build.VERSION.RELEASE
        val vendor = android.os.Build.BRAND
        val model = android.os.Build.MODEL
        val imei: String = Configs.deviceId
        val deviceInfor = "osVersion: $osVersion && vendor: $vendor && model: $model && imei: $imei"
        val authorised = originalRequest.newBuilder()
        // Both token headers carry the same value. They are skipped when the token is null or
        // empty, so requests made without a token go out without them.
        if (!TextUtils.isEmpty(Configs.accessToken)) {
            authorised.addHeader("app-token", Configs.accessToken!!)
            authorised.addHeader("sino-token", Configs.accessToken!!)
        }
        authorised
            .addHeader(
                "deviceInfor",
                deviceInfor
            )
            .addHeader("osType", "1")
            .addHeader("osVersion", osVersion)
            .addHeader("sdkVersion", "3.2.0")
        // Runs on every request whatever the token check above decided, so the stored app-token
        // follows whatever Configs.accessToken holds at that moment.
        MMKVUtil.encode("app-token", Configs.accessToken)
        MMKVUtil.encode(
            "deviceInfor",
            deviceInfor
        )
        MMKVUtil.encode("osType", "1")
        MMKVUtil.encode("osVersion", osVersion)
        MMKVUtil.encode("sdkVersion", "3.2.0")

        return chain.proceed(authorised.build())
    }


}
