/*
 * Holds room, user, sign and agent values for a created room; only needIdentityCheck has a default
 * (null), while identityCheckSession is nullable without one.
 */
package com.welremex.shdr_sdk.service.model

data class CreateRoomResponse(
    val needIdentityCheck: Boolean? = null,     // 是否需要身份验证
    val userDocSliding: Boolean,     // 是否开启文档滑动
    val roomId: Int,
    val sdkAppId: Int,
    val userId: String,
    val userSign: String,
    val identityCheckSession: String?, // 身份验证会话id
    val checkType: Int,
    val agentInfo: VerifyAgent
)
