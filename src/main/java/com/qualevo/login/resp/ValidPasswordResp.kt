/*
 * Immutable value with an Int code plus non-null data and message strings.
 */
package com.qualevo.login.resp

data class ValidPasswordResp(
    //返回数据
    val code : Int,
    val data: String,
    val message: String
)
