/*
 * Pairs a non-null string code with a boolean flag in one immutable value.
 */
package com.qualevo.login.resp

data class RegisterCheckResp(
    //返回的数据
    val agentCode: String,
    val face: Boolean
)
