package com.welremex.shdr_sdk.utils

/**
 * Two string constants, each the lowercase form of its own name.
 */
object EVENT {
    const val UPDATE_CERTI_PHOTO_SUCC = "update_certi_photo_succ"
    const val BANK_RECTIFY_RECORD_FINISH = "bank_rectify_record_finish"
}
