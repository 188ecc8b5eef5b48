/*
 * Turns any object into an OkHttp JSON body through Gson; a null argument is sent as the JSON
 * literal null.
 */
package com.example.common.network

import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

object RequestBodyHelper {
    /**
     * The object as a JSON request body.
     */
    fun getRequestBody(any: Any?): RequestBody =
        Gson().toJson(any).toRequestBody("application/json; charset=utf-8".toMediaType())
}
