/*
 * Turns any Throwable into a TpslException with a code and a display message by classifying HTTP
 * status codes, Gson parsing errors and network causes wrapped in a RuntimeException. Java callers
 * reach it as TpslExceptionKt.handleException.
 */
@file:JvmName("TpslExceptionKt")

package com.welremex.shdr_sdk.exception

import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.UnknownServiceException
import retrofit2.HttpException

fun Throwable.handleException(message: String? = null): TpslException {
    printStackTrace()
    // A non-null message wins over classification, so any throwable becomes UNKNOWN_EXCEPTION with
    // that text. The stack trace is printed first on both paths.
    return if (message != null) TpslException(TpslException.UNKNOWN_EXCEPTION, message)
    else {
        // Order matters here. retrofit2 HttpException and Gson JsonParseException are both
        // RuntimeException subclasses, so they must be tested before the RuntimeException branch,
        // or they would fall into its cause checks.
        when (this) {
            is HttpException -> {
                when (this.code()) {
                    404 -> TpslException(
                        TpslException.NOT_FOUND_EXCEPTION,
                        "服务器找不到请求的内容,请稍后再试"
                    )
                    500, 502, 503 -> TpslException(
                        TpslException.SERVER_EXCEPTION,
                        "服务器连接错误,请稍后再试"
                    )
                    504 -> TpslException(TpslException.NET_EXCEPTION, "网络超时,请检查你的网络设置后重试")
                    else -> TpslException(TpslException.NET_EXCEPTION, "请求错误,请稍后再试")
                }
            }
            is JsonParseException -> TpslException(
                TpslException.JSON_PARSE_EXCEPTION,
                "数据解析错误,请稍后再试"
            )
            is MalformedJsonException -> TpslException(
                TpslException.JSON_PARSE_EXCEPTION,
                "数据解析错误,请稍后再试"
            )
            is RuntimeException -> when {
                // Only the direct cause is inspected. RuntimeException(SocketTimeoutException())
                // therefore maps to code 38, while a bare SocketTimeoutException, which is not a
                // RuntimeException, lands in the final else as code 35.
                cause is SocketException || cause is UnknownHostException || cause is UnknownServiceException || cause is ConnectException -> TpslException(
                    TpslException.NET_EXCEPTION,
                    "网络异常,请稍后再试"
                )
                cause is SocketTimeoutException -> TpslException(
                    TpslException.SOCKET_TIMEOUT_EXCEPTION,
                    "网络超时,请稍后再试"
                )
                cause is NoNetworkException -> TpslException(
                    TpslException.NO_NETWORK_EXCEPTION,
                    "网络不可用,请检查你的网络设置"
                )
                else -> TpslException(TpslException.UNKNOWN_EXCEPTION, "双录查询出错,请稍后再试")
            }
            else -> TpslException(TpslException.UNKNOWN_EXCEPTION, "双录查询出错,请稍后再试")
        }
    }
}

/** The form the presenters call: handleException(t). */
fun handleException(t: Throwable): TpslException = t.handleException()
