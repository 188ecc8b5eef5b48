/*
 * Adds a token and device headers, read from MMKV storage, to every outgoing request. Any value
 * that is missing from storage becomes an empty string.
 */
package com.example.common.network

import android.text.TextUtils
import com.example.common.utils.MMKVUtil
import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // 添加公共请求头
        val token = MMKVUtil.decodeString("app-token") ?: ""
        val deviceInfor=MMKVUtil.decodeString("deviceInfor") ?: ""
        val osType =MMKVUtil.decodeString("osType") ?: ""
        val osVersion =MMKVUtil.decodeString("osVersion") ?: ""
        val sdkVersion = MMKVUtil.decodeString("sdkVersion") ?: ""

        val builder = chain.request().newBuilder()
        // The token header is skipped when empty, but the four device headers below are always
        // sent, even as empty strings.
        if(!TextUtils.isEmpty(token)) {
            builder.addHeader("app-token", token); //头部添加token
        }
        builder.addHeader("deviceInfor", deviceInfor)
        builder.addHeader("osType", osType)
        builder.addHeader("osVersion", osVersion)
        builder.addHeader("sdkVersion", sdkVersion)
        // addHeader appends, so any same-named headers already on the request stay alongside
        // these.
        return chain.proceed(builder.build())
    }
}
