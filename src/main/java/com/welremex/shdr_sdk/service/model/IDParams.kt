/*
 * ID check switch paired with an integer lower bound on detection quality.
 */
package com.welremex.shdr_sdk.service.model

data class IDParams(
    val on: Boolean,
    val detectQualityLowLimit: Int //非直播和人脸登陆场景必须有值
)
