/*
 * Builds one Retrofit per base URL and reads the URL through a supplier on every createService
 * call. A subclass such as the AI manager passes its own supplier, and callers reach the SDK one
 * through getInstance.
 */
package com.welremex.shdr_sdk.service

import com.welremex.shdr_sdk.utils.Configs
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Retrofit for the SDK services on Configs.baseUrl; rebuilt when that URL changes.
 */
open class ServiceManager protected constructor(private val baseUrl: () -> String) {

    /**
     * Holds the base URL that retrofit was built for; null forces a build on the first call.
     */
    private var url: String? = null
    private var retrofit: Retrofit? = null

    @Synchronized
    fun <T> createService(c: Class<T>): T {
        // When the setting changes, a new client and Retrofit are built, while services created
        // earlier keep the old ones; for example, switching servers affects only later
        // createService calls.
        if (url != baseUrl()) {
            url = baseUrl()
            val client = OkHttpClient.Builder()
                .addInterceptor(HeaderInterceptor())
                .addInterceptor(RetryInterceptor())
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build()
            retrofit = Retrofit.Builder()
                .baseUrl(url!!)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        }
        return retrofit!!.create(c)
    }

    companion object {
        @get:JvmName("instanceProp")
        val instance = ServiceManager { Configs.baseUrl }

        fun getInstance() = instance
    }
}
