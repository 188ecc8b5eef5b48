package com.welremex.shdr_sdk.utils

/**
 * BOTH is 3, which equals FACE | SMS when read as bit values.
 */
object AgentVerifyType {
    const val NO_CHECK = 0 //不验证
    const val FACE = 1 //人脸验证
    const val SMS = 2 //短信验证
    const val BOTH = 3 //双因子（人脸加短信）
}
