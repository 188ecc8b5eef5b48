package com.example.common.network

import android.util.Log
import com.example.common.network.config.LocalCookieJar
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Private to this file, so other files can declare their own TAG.
 */
private const val TAG = "RetrofitManager"

/**
 * The app's own Retrofit client (login, home, personal and web modules). Its base URL is the one
 * server setting, the Java system property `server.url`.
 */
object RetrofitManager {
    const val DEFAULT_SERVER_URL = "http://127.0.0.1:8090/"

    /** The one setting that points the app and the SDK at their backend. */
    val serverUrl: String get() = System.getProperty("server.url") ?: DEFAULT_SERVER_URL

    private var retrofit: Retrofit? = null

    fun initRetrofit(): RetrofitManager {
        if (retrofit?.baseUrl()?.toString() != serverUrl) {
            val client = OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .cookieJar(LocalCookieJar())
                .addInterceptor(HeaderInterceptor())
                .addInterceptor(HandleErrorInterceptor())
                .build()
            retrofit = Retrofit.Builder()
                .baseUrl(serverUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            Log.d(TAG, "base url $serverUrl")
        }
        return this
    }

    fun <T> getService(service: Class<T>): T = retrofit!!.create(service)
}
