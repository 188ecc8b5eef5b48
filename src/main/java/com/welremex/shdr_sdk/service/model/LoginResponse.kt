package com.welremex.shdr_sdk.service.model

import com.google.gson.annotations.SerializedName

// 登录返回
data class LoginResponse(
    @SerializedName("access_token")
    val accessToken: String,
    @SerializedName("expires_in")
    val expiresIn: Int,
    @SerializedName("refresh_token")
    val refreshToken: String,
    val loginMode: String,
    val userInfo: AgentInfo
)
