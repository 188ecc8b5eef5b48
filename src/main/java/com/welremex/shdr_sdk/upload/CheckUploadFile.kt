/*
 * Checks a chosen file against a size limit and a duration threshold, then passes both results to
 * checkUploadResult inside withContextUI.
 */
package com.welremex.shdr_sdk.upload

import com.welremex.shdr_sdk.utils.FileUtils
import com.welremex.shdr_sdk.utils.VideoUtils
import com.welremex.shdr_sdk.utils.withContextUI

suspend fun checkUploadFile(filePath : String, activity: UploadActivity) {
    // size limit of 2 MB, duration compared in milliseconds
    val fileSizeLegal = FileUtils.checkFileLegal(filePath, 2097152L)
    // Strictly greater: 10000 itself fails.
    val fileDurationLegal = VideoUtils.getVideoDuration(filePath) > 10000L
    withContextUI {
        checkUploadResult(activity, fileSizeLegal = fileSizeLegal, fileDurationLegal = fileDurationLegal)
    }
}
