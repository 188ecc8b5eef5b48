package com.example.common.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Reads the response body as text and hands it to [intercept], which may rebuild the response.
 */
abstract class ResponseBodyInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        val body = response.body ?: return response
        return intercept(response, request.url.toString(), body.string())
    }

    abstract fun intercept(response: Response, url: String, body: String): Response
}
