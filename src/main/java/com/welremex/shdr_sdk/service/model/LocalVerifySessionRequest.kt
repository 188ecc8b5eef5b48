package com.welremex.shdr_sdk.service.model

/** 本地面签
 * @param busiNums 投保单号列表，多个用逗号隔开
 * @param deviceId 唯一标识
 */
data class LocalVerifySessionRequest(
    val busiNums: String,
    val deviceId: String
)
