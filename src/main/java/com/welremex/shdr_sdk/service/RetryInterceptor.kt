/*
 * Repeats a request whose status is outside 200–299, up to maxRetryNum extra times, and returns
 * the last response.
 */
package com.welremex.shdr_sdk.service

import okhttp3.Interceptor
import okhttp3.Response

class RetryInterceptor(maxRetryNum: Int = 1) : Interceptor {

    private var maxRetryNum: Int = 1

    init {
        this.maxRetryNum = maxRetryNum
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        var response = chain.proceed(chain.request())

        var tryNum = 0
        // Example: maxRetryNum 2 with three 500 replies sends three requests and returns the
        // third. A value of zero or less never retries.
        while (!response.isSuccessful && (tryNum < maxRetryNum)) {
            tryNum++
            response.close()
            response = chain.proceed(chain.request())
        }

        return response
    }

}
