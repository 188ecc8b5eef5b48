/*
 * Holds string identifiers for step types, covering video explanation and document display.
 */
package com.welremex.shdr_sdk.utils

object StepType {
    /** 视频讲解  */
    const val VIDEO = "video"

    /** 电子保书页面  */
    const val DOCSHOW = "docShow"
}
