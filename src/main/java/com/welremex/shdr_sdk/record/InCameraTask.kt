/*
 * Reacts to each person count the AI reports. It compares that count with the count the test
 * requires, then updates the activity's same-frame label, the warning banner and sameFrameReason.
 * Every reported count is also appended to activity.onScreenPersons, whatever the outcome.
 */
package com.welremex.shdr_sdk.record

import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.welremex.shdr_sdk.R

internal class InCameraTask(
    private val inCameraPersonCount: Int,
    private val activity: RecordActivity
) : (Int) -> Unit {

    /**
     * 检测视频框内人数是否达到要求
     */
    override fun invoke(inCameraPersonCountFromAi: Int) {
        Log.d("inCameraTask", "inCameraTask = $inCameraPersonCountFromAi")
        if (inCameraPersonCountFromAi <=0 && inCameraPersonCount > 1){
            activity.sameFrameReason="黑屏"
        }
        // Example: with inCameraPersonCount 2 and a reported 1, the red 未同框 label and the banner
        // show. A reported 2 or 3 takes the else branch and turns the label white.
        if (inCameraPersonCountFromAi < inCameraPersonCount) { // 检测到的视频框内人数小于测试要求的人数
            activity.findViewById<TextView>(R.id.tv_in_camera_hint_tpsl)
                .text = activity.inCameraHintText
            activity.findViewById<LinearLayout>(R.id.ll_out_camera_hint_tpsl).visibility =
                View.VISIBLE
            // With a required count of 1, the labels use the inside/outside-frame wording instead
            // of the same-frame wording.
            if (inCameraPersonCount == 1) {
                activity.findViewById<TextView>(R.id.tvSameFrame).text = "视频框外"
                activity.findViewById<TextView>(R.id.tvSameFrame).setTextColor(Color.parseColor("#ff0000"))
                activity.sameFrameReason="黑屏或业务员不在视频框内"
            } else {
                activity.findViewById<TextView>(R.id.tvSameFrame).text = "未同框"
                activity.findViewById<TextView>(R.id.tvSameFrame).setTextColor(Color.parseColor("#ff0000"))
                activity.sameFrameReason="黑屏或业务员与投被保人不同框"
            }
            // Each under-count call posts its own hide, so the banner goes away about 3 seconds
            // after that call showed it.
            activity.handler.postDelayed({
                activity.findViewById<LinearLayout>(R.id.ll_out_camera_hint_tpsl).visibility =
                    View.GONE
            }, 3000)
        } else { // 检测到的视频框内人数大于或者等于测试要求的人数
            if (inCameraPersonCount == 1) {
                activity.findViewById<TextView>(R.id.tvSameFrame).text = "视频框内"
                activity.findViewById<TextView>(R.id.tvSameFrame).setTextColor(Color.parseColor("#FFFFFF"))
            } else {
                activity.findViewById<TextView>(R.id.tvSameFrame).text = "同框中"
                activity.findViewById<TextView>(R.id.tvSameFrame).setTextColor(Color.parseColor("#FFFFFF"))
            }
        }
        activity.onScreenPersons.add(inCameraPersonCountFromAi)
    }
}
