/*
 * Reparses brace-delimited response bodies as JSON and strips the data field from any reply whose
 * code is non-zero, logging the current thread name. Other bodies pass through as text, re-wrapped
 * with the original content type.
 */
package com.example.common.network

import com.elvishew.xlog.XLog
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.Response
import org.json.JSONObject

class HandleErrorInterceptor : ResponseBodyInterceptor() {



    override fun intercept(response: Response, url: String, body: String): Response {
        var resultJson: JSONObject? = null
        try {
            if (body.startsWith("{") && body.endsWith("}")) {
                resultJson = JSONObject(body)
                // A missing or non-integer code throws here after resultJson is set, so the parsed
                // JSON is still re-serialized.
                val code = resultJson.getInt("code")
                val msg = resultJson.getString("message")
                if(code != 0) {
                    // With org.json, putting null removes the data key rather than storing a JSON
                    // null.
                    resultJson.put("data", null)
                    XLog.e(Thread.currentThread().name)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        //处理body，并重新定义
        return response.newBuilder()
            .body(
                (resultJson?.toString() ?: body).toResponseBody(response.body?.contentType())
            )
            .build()
    }
}
