/*
 * Two small helpers. One treats a missing active network as not connected. The other gives a
 * fallback for a string that is empty or is the literal text "null".
 */
@file:JvmName("ContextExtKt")

package com.example.common.ktx

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

fun Context.isConnectedNetwork(): Boolean {
    val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
    return activeNetwork?.isConnectedOrConnecting == true
}

/**
 * String 为空 或者为"null"字符串 取替代值default
 */
inline fun <reified T> String.getEmptyOrDefault(default: () -> T): T =
    if (this.isNotEmpty() && !this.equals("null")) this as T else default()
