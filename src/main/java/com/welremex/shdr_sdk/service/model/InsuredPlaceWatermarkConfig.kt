package com.welremex.shdr_sdk.service.model

/***
 * 投保时水印logo开关，on-打开/off-关闭
 */
data class InsuredPlaceWatermarkConfig(
    val on: String// "on"
)
