package com.welremex.shdr_sdk.utils

/**
 * Four integer constants numbered 0 to 3 in declaration order.
 */
object ListException {
    const val TOKEN_OVERDUE = 0    //token过期
    const val SERVER_BUSY = 1     //服务器拥挤
    const val QUERY_ERROR = 2    //查询出错
    const val OTHER_EXCEPTION = 3    //其他异常
}
