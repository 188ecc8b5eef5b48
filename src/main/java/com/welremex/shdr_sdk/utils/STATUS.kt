/*
 * Order status codes as single-letter strings. Several pairs differ only by case, such as s/S, q/Q
 * and p/P, so comparisons must keep case.
 */
package com.welremex.shdr_sdk.utils

object STATUS {
    //订单状态
    const val WAITING = "X"
    const val PENDING = "W"
    const val TRIAL = "T"
    const val PASS = "s"
    const val PASS_CORE = "S"
    const val RECTIFICATION = "L"
    const val SELLBACK = "q"
    const val SELLBACK_CORE = "Q"
    const val NONEED = "p"
    const val NONEED_CORE = "P"
    const val UPLOAD = "K"
    const val UPLOADING = "J"
    const val PARSING = "D"
    const val INSPECTING = "M"
    const val CIRCULATION = "B"
}
