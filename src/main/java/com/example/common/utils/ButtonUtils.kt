package com.example.common.utils

object ButtonUtils {
    private const val MIN_CLICK_INTERVAL = 800L
    private var lastClickTime = 0L

    /** True when this click comes within [MIN_CLICK_INTERVAL] ms of the last one. */
    fun isFastDoubleClick(): Boolean {
        val now = System.currentTimeMillis()
        val fast = now - lastClickTime in 0 until MIN_CLICK_INTERVAL
        lastClickTime = now
        return fast
    }
}
