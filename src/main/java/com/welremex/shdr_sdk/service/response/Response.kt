/*
 * Holds a reply's status code, optional message and optional typed payload, with flags set by
 * comparing the code to fixed values.
 */
package com.welremex.shdr_sdk.service.response

data class Response<T>(
    val code:Int,
    val message:String? = null,
    val data:T? = null
){

    /**
     * 接口请求成功
     */
    val isSuccess get() = code == 0

    /**
     * token过期
     */
    val isTokenOverDue get() = code == 10006

    //服务器处理繁忙
    val isServerBusy get() = code == 11


}
