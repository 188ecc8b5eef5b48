package com.welremex.shdr_sdk.rtc

import android.content.Intent
import android.text.TextUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ToastUtils
import com.example.common.base.AppManager
import com.example.common.bean.LocalVideoData
import com.example.common.bean.LocalVideoItemData
import com.example.common.bean.PreviewResult
import com.example.common.utils.MMKVUtil
import com.welremex.shdr_sdk.utils.FileUtils
import com.welremex.shdr_sdk.utils.VideoUtils

/**
 * description ${更新录制完成的状态报告}
 */
internal suspend fun MeetingActivity.saveFinishedRecord(filePath: String, contNo: String) {
    FileUtils.checkFileLegal(filePath, 2097152L)
    VideoUtils.getVideoDuration(filePath)
    // Saved videos are read from the "localVideoPath" key, and an empty LocalVideoData is used
    // when nothing is stored.
    val localVideoData=MMKVUtil.decodeParcelable("localVideoPath",LocalVideoData::class.java)?:LocalVideoData()
    var hasContNo=false
    if(localVideoData.items.isNullOrEmpty()){
        localVideoData.items.add(LocalVideoItemData(
            contNo,
            dirPath,
            results.map {
                // Only the first result of each step group is kept.
                PreviewResult(it[0].stepID,it[0].stepName,it[0].isPass,it[0].failReason)
            } as ArrayList<PreviewResult>))
    }else{
        // Every item with this contNo gets the new path and results, and a new item is added only
        // when none matched.
        localVideoData.items.forEach {
            if(TextUtils.equals(it.contNo,contNo)){
                it.path=filePath
                it.results = results.map {
                    PreviewResult(it[0].stepID,it[0].stepName,it[0].isPass,it[0].failReason)
                } as ArrayList<PreviewResult>
                hasContNo=true
            }
        }
        if(!hasContNo){
                localVideoData.items.add(LocalVideoItemData(
                    contNo,
                    dirPath,
                    results.map {
                        PreviewResult(it[0].stepID, it[0].stepName, it[0].isPass, it[0].failReason)
                    } as ArrayList<PreviewResult>
                ))
        }
    }
    MMKVUtil.encode("localVideoPath", localVideoData)
    ToastUtils.showShort("您的视频已自动保存，请到待上传去上传")

    /**  启动MainActivity */
    val intent = Intent()
    intent.action = "com.example.framework.start.MainActivity"
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    startActivity(intent)
    finish()
    // After finishing, a failed step clears all activities and routes to /app/MainActivity;
    // otherwise the upload is notified.
    if (isHasFailPass) {
        AppManager.finishAllActivity()
        finish()
        ARouter
            .getInstance()
            .build("/app/MainActivity")
            .navigation()
    } else {
        uploadNotify()
    }
}
