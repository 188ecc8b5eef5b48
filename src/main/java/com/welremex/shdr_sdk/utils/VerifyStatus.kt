package com.welremex.shdr_sdk.utils

/**
 * 验证状态
 */
object VerifyStatus {
    /**
     * 未校验
     */
    const val NO_CHECK = "0"
    /**
     * 未完成
     */
    const val NOT_FINISH = "1"
    /**
     * 完成
     */
    const val FINISH = "2"
}
