package com.welremex.shdr_sdk.service.model

/**
 * @property detectQualityLowLimit 检测质量低限
 * @property on 开关
 */
data class TitleParams(
    val on: Boolean,
    val detectQualityLowLimit: Int
)
