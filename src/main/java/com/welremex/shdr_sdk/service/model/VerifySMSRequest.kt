/*
 * Bundles an SMS code, request ID and person details with nullable latitude and longitude.
 */
package com.welremex.shdr_sdk.service.model

data class VerifySMSRequest(
    /**
     * 短信验证码
     */
    val code: String,
    /**
     * 请求ID
     */
    val requestId: String,
    /**
     * 施行人员信息
     */
    val person: VerifyAgent,
    /**
     * 纬度
     */
    val latitude: Double?,
    /**
     * 经度
     */
    val longitude: Double?
)
