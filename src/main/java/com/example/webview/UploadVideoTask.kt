/*
 * Checks a recorded video against the size limit and reads its duration, then on the UI thread
 * either reports a missing file or sends the upload notification.
 */
package com.example.webview

import android.view.View

import com.blankj.utilcode.util.ToastUtils
import com.welremex.shdr_sdk.utils.FileUtils
import com.welremex.shdr_sdk.utils.VideoUtils
import com.welremex.shdr_sdk.utils.withContextUI

import java.io.File

/**
 * 上传视频
 */
internal suspend fun WebviewActivity.uploadVideoTask(filePath: String) {
    //上传的文件不能大于2M
    FileUtils.checkFileLegal(filePath, (2 * 1024 * 1024).toLong())
    //读取文件的时长
    VideoUtils.getVideoDuration(filePath)
    withContextUI {
        val file = File(filePath)
        // The early return skips uploadNotify, so a missing file never triggers the notification.
        if (!file.exists()) {
            mBinding?.rlRecordProgressWeb?.visibility = View.GONE
            ToastUtils.showShort("\u6587\u4ef6\u4e0d\u5b58\u5728\uff0c\u65e0\u6cd5\u63d0\u4ea4\u53cc\u5f55")
            return@withContextUI
        }
        //上传通知
        uploadNotify()
    }
}
