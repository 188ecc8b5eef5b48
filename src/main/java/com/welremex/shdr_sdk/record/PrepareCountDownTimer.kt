/*
 * Shows a per-second countdown in tvPrepareTime before recording. When the countdown ends, it
 * hides the number and calls verifyRecordStart.
 */
package com.welremex.shdr_sdk.record

import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import com.elvishew.xlog.XLog
import com.welremex.shdr_sdk.R

/**
 * 录制前的倒计时
 */
internal class PrepareCountDownTimer(
    private val activity: RecordActivity,
    millisInFuture: Long
) :
    CountDownTimer(millisInFuture, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        activity.findViewById<TextView>(R.id.tvPrepareTime).visibility = View.VISIBLE
        // Integer division floors, so 2999 ms gives 2, which is shown as 3. An exact 3000 gives 3,
        // which is shown as is rather than as 4.
        val l = millisUntilFinished / 1000

        //显示
        if (l == 3L) {
            activity.findViewById<TextView>(R.id.tvPrepareTime).text = l.toString()
        } else {
            activity.findViewById<TextView>(R.id.tvPrepareTime).text = (l + 1).toString()
        }
    }

    override fun onFinish() {
        XLog.e("==倒计时结束")
        activity.findViewById<TextView>(R.id.tvPrepareTime).visibility = View.GONE // 录制时隐藏准备状态
        activity.verifyRecordStart()
    }
}
