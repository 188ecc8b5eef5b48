/*
 * Shows the upload dialog only when both size and duration checks passed; otherwise shows the
 * video_abnormal_tpsl string as a message.
 */
package com.welremex.shdr_sdk.upload

import com.welremex.shdr_sdk.R

fun checkUploadResult(activity: UploadActivity, fileSizeLegal: Boolean, fileDurationLegal:Boolean) {
    if (fileSizeLegal && fileDurationLegal){
        activity.showUploadDialog()
    }else{
        val title =activity.getResources().getString(R.string.video_abnormal_tpsl)
        activity.showMessage(title)
    }
}
