/*
 * Holds an integer list of persons on screen, plus a face check result and description that may be
 * null.
 */
package com.welremex.shdr_sdk.service.model

import java.util.ArrayList

data class UploadAICheck(
    /**
     * AI部分运行结果
     */
    val personsOnScreen: ArrayList<Int>,

    /**
     * 控脸部分结果
     */
    val faceVCheck: String?,
    /**
     * 控脸部分描述
     */
    val faceVCheckDesc: String?
)
