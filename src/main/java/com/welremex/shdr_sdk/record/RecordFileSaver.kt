/*
 * Saves the recorded video's path and per-step check results into the LocalVideoData stored under
 * the MMKV key localVideoPath, with one item per contNo. The record is read, updated in place or
 * extended, and written back. After that, the code picks between clearing the activity stack and
 * returning to the main screen, or asking the activity to upload.
 */
package com.welremex.shdr_sdk.record

import android.text.TextUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.example.common.base.AppManager
import com.example.common.bean.LocalVideoData
import com.example.common.bean.LocalVideoItemData
import com.example.common.bean.PreviewResult
import com.example.common.utils.MMKVUtil
import com.welremex.shdr_sdk.utils.FileUtils
import com.welremex.shdr_sdk.utils.VideoUtils
import com.welremex.shdr_sdk.utils.withContextUI

/**
 * @param filePath 文件路径
 */
internal class RecordFileSaver(
    private val filePath: String,
    private val activity: RecordActivity,
    private val contNo: String,
) {

    /**
     * Must be called from a coroutine. The store read and write run in the caller's context, and
     * only the final branch runs inside withContextUI.
     */
    internal suspend fun execute() {
        FileUtils.checkFileLegal(filePath, 2097152L)
        VideoUtils.getVideoDuration(filePath)

        var localData = MMKVUtil.decodeParcelable(
            "localVideoPath",
            LocalVideoData::class.java
        )
        // A missing stored record starts as a fresh empty LocalVideoData, which then takes the
        // else branch and gets one new item.
        if (localData == null) {
            localData = LocalVideoData()
        }
        if (localData.items.isNotEmpty()) {
            var isReplace = false
            // Every item whose contNo matches is overwritten, so duplicates already in the list
            // are all updated. TextUtils.equals also treats two nulls as equal.
            localData.items.forEach {
                if (TextUtils.equals(it.contNo, contNo)) {
                    it.path = filePath
                    // Each entry of activity.results contributes its first element, cast to the
                    // record model PreviewResult and copied field by field into the common bean.
                    // Three step entries yield three results. mapIndexed is used only for the add
                    // side effect.
                    it.results = arrayListOf<PreviewResult>().apply {
                        activity.results.mapIndexed { index, _ ->
                            this.add(
                                PreviewResult(
                                    (activity.results[index][0] as com.welremex.shdr_sdk.record.model.PreviewResult).stepID,
                                    (activity.results[index][0] as com.welremex.shdr_sdk.record.model.PreviewResult).stepName,
                                    (activity.results[index][0] as com.welremex.shdr_sdk.record.model.PreviewResult).isPass,
                                    (activity.results[index][0] as com.welremex.shdr_sdk.record.model.PreviewResult).failReason
                                )
                            )
                        }
                    }
                    isReplace = true
                }
            }

            // Appends only when no existing item matched, so this method never adds a second item
            // for a contNo that is already present. The new item stores activity.dirPath as its
            // path.
            if (!isReplace) {
                localData.items.add(
                    LocalVideoItemData(
                        contNo,
                        activity.dirPath,
                        arrayListOf<PreviewResult>().apply {
                            activity.results.mapIndexed { index, _ ->
                                this.add(
                                    PreviewResult(
                                        (activity.results[index][0] as com.welremex.shdr_sdk.record.model.PreviewResult).stepID,
                                        (activity.results[index][0] as com.welremex.shdr_sdk.record.model.PreviewResult).stepName,
                                        (activity.results[index][0] as com.welremex.shdr_sdk.record.model.PreviewResult).isPass,
                                        (activity.results[index][0] as com.welremex.shdr_sdk.record.model.PreviewResult).failReason
                                    )
                                )
                            }
                        })
                )
            }
        } else {
            localData.items.add(
                LocalVideoItemData(
                    contNo,
                    activity.dirPath,
                    arrayListOf<PreviewResult>().apply {
                        activity.results.mapIndexed { index, _ ->
                            this.add(
                                PreviewResult(
                                    (activity.results[index][0] as com.welremex.shdr_sdk.record.model.PreviewResult).stepID,
                                    (activity.results[index][0] as com.welremex.shdr_sdk.record.model.PreviewResult).stepName,
                                    (activity.results[index][0] as com.welremex.shdr_sdk.record.model.PreviewResult).isPass,
                                    (activity.results[index][0] as com.welremex.shdr_sdk.record.model.PreviewResult).failReason
                                )
                            )
                        }
                    })
            )
        }

        // Writes the whole updated record back, replacing what was stored under the key.
        MMKVUtil.encode("localVideoPath", localData)

        withContextUI {
            // After a failed step, the activity stack is cleared and the main screen is opened by
            // route; otherwise uploadNotify continues the flow.
            if (activity.isHasFailPass){
                AppManager.finishAllActivity()
                activity.finish()
                ARouter.getInstance().build("/app/MainActivity").navigation()
            }else{
              activity.uploadNotify()
            }
        }
    }
}
