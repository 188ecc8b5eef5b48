package com.welremex.shdr_sdk.utils

/**
 * Twelve string constants, each the lowercase form of its own name, so no two of them share a
 * value.
 */
object FROM {
    const val PENDING = "pending"
    const val RECORD = "record"
    const val DETAIL = "detail"
    const val TRIAL = "trial"
    const val FINISH = "finish"
    const val RECTIFY = "rectify"
    const val DEFAULT = "default"
    const val UPLOAD = "upload"
    const val INSPECTING = "inspecting"
    const val BANK_CREATE = "bank_create"    // 核心
    const val BANK_RECTIFY = "bank_rectify"  // 核心
    const val MAIN = "main" //主流程
}
