package com.welremex.shdr_sdk.rtc

import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.welremex.shdr_sdk.R

/**
 * Invoked as a function with the number of people seen on camera; each call compares it with the
 * count fixed at construction.
 */
class InCameraTask(private val inCameraPersonCount: Int, private val activity: MeetingActivity) :
    (Int) -> Unit {
    override fun invoke(inCameraCount: Int) {
        Log.d("inCameraTask", "inCameraTask = $inCameraCount")
        if (inCameraCount <= 0 && inCameraPersonCount > 1) {
            activity.sameFrameReason = "黑屏"
        }
        // Fewer people than expected shows the warning. Only this branch schedules the follow-up
        // below, so the check is restarted only while the count falls short.
        if (inCameraCount < inCameraPersonCount) {
            activity.findViewById<TextView>(R.id.tv_in_camera_hint_tpsl).text =
                activity.inCameraHintText
            activity.findViewById<LinearLayout>(R.id.ll_out_camera_hint_tpsl).visibility =
                View.GONE
            // With one expected person, the label and the recorded reason differ from the
            // multi-person case.
            if (inCameraPersonCount == 1) {
                activity.findViewById<TextView>(R.id.tvSameFrame).text = "视频框外"
                activity.findViewById<TextView>(R.id.tvSameFrame).setTextColor(Color.parseColor("#ff0000"))
                activity.sameFrameReason = "黑屏或业务员与投被保人不同框"
            } else {
                activity.findViewById<TextView>(R.id.tvSameFrame).text = "未同框"
                activity.findViewById<TextView>(R.id.tvSameFrame)
                    .setTextColor(Color.parseColor("#ff0000"))
                activity.sameFrameReason = "黑屏或业务员不在视频框内"
            }
            // Hide the hint again after a short delay and restart the check
            activity.mainHandler.postDelayed({
                activity.findViewById<LinearLayout>(R.id.ll_out_camera_hint_tpsl).visibility =
                    View.GONE
                // Nothing else in this class re-runs the check, so once the count meets the
                // expectation no further run is scheduled here.
                activity.startInCameraTask()
            }, 3000)
        } else if (inCameraPersonCount == 1) {
            activity.findViewById<TextView>(R.id.tvSameFrame).text = "视频框内"
            activity.findViewById<TextView>(R.id.tvSameFrame)
                .setTextColor(Color.parseColor("#FFFFFF"))
        } else {
            activity.findViewById<TextView>(R.id.tvSameFrame).text = "同框中"
            activity.findViewById<TextView>(R.id.tvSameFrame)
                .setTextColor(Color.parseColor("#FFFFFF"))
        }
        // Every result is recorded, whichever branch ran, including zero and negative counts.
        activity.onScreenPersons.add(inCameraCount)
    }

}
