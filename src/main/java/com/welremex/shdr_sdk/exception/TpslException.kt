/*
 * Carries a numeric exceptionID alongside a message and cause, so callers can branch on the code
 * and still show text. handleException in TpslExceptionKt produces codes 32 to 38 when it maps
 * network and parsing failures.
 */
package com.welremex.shdr_sdk.exception

class TpslException(

    val exceptionID: Int,
    msg: String? = null,
    cause: Throwable? = null

) : Exception(msg, cause) {

    constructor(exceptionID: Int) : this(exceptionID, null, null)

    constructor(exceptionID: Int, msg: String) : this(exceptionID, msg, null)

    constructor(exceptionID: Int, cause: Throwable) : this(exceptionID, null, cause)

    /**
     * This is never null. When no message was passed, as with TpslException(id) or
     * TpslException(id, cause), the fallback text is returned instead of the cause's text.
     */
    override val message: String
        get() = super.message ?: "双录查询出错,请稍后再试"

    companion object {

        const val VIDEO_ENCODE_EXCEPTION = 1
        const val VIDEO_START_MEDIA_CODEC_EXCEPTION = 2

        const val AUDIO_START_MEDIA_CODEC_EXCEPTION = 3
        const val AUDIO_ENCODE_EXCEPTION = 4

        const val WRITE_SAMPLE_DATA_EXCEPTION = 5

        const val VIDEO_STOP_MEDIA_CODEC_EXCEPTION = 6

        const val MEDIA_MUXER_INIT_EXCEPTION = 7
        const val AUDIO_STOP_MEDIA_CODEC_EXCEPTION = 8

        const val MEDIA_MUXER_START_EXCEPTION = 9

        /**
         * Values jump from 9 to 16 and from 22 to 32, so codes must be compared by constant, not
         * by range.
         */
        const val MEDIA_MUXER_STOP_EXCEPTION = 16
        const val MEDIA_MUXER_RELEASE_EXCEPTION = 17

        const val BLOCKINGQUEUE_OFFER_DATA_EXCEPTION = 18

        const val SCREENSHOT_ENCODE_EXCEPTION = 19
        const val SCREENSHOT_START_MEDIA_CODEC_EXCEPTION = 20
        const val SCREENSHOT_STOP_MEDIA_CODEC_EXCEPTION = 21
        const val SCREENSHOT_BUFFER_EXCEPTION = 22

        const val NOT_FOUND_EXCEPTION = 32 //服务器找不到请求的内容,请稍后再试

        const val SERVER_EXCEPTION = 33 //服务器连接错误,请稍后再试

        const val NET_EXCEPTION = 34 //请检查你的网络设置后重试

        const val UNKNOWN_EXCEPTION = 35 //双录查询出错,请稍后再试

        const val JSON_PARSE_EXCEPTION = 36 //数据解析错误,请稍后再试

        const val NO_NETWORK_EXCEPTION = 37 //网络不可用,请检查你的网络设置

        const val SOCKET_TIMEOUT_EXCEPTION = 38 //网络超时,请稍后再试

    }

}
