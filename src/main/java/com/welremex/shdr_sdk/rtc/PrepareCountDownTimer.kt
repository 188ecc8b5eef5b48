package com.welremex.shdr_sdk.rtc

import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import com.elvishew.xlog.XLog
import com.welremex.shdr_sdk.R

class PrepareCountDownTimer(
    val activity: MeetingActivity,
    millisInFuture: Long
) : CountDownTimer(millisInFuture, 1000) {
    //参数分别是总时间，和计时的时间间隔

    override fun onFinish() {
        XLog.e("==倒计时结束")
        activity.findViewById<TextView>(R.id.tvPrepareTime).visibility = View.GONE
        // The countdown text is hidden before recording starts.
        activity.prepareStartRecord()
    }

    override fun onTick(arg0: Long) {
        activity.findViewById<TextView>(R.id.tvPrepareTime).visibility = View.VISIBLE
        // Remaining milliseconds are floored to whole seconds. An exact 3 shows as is, and other
        // values are shown one higher, so 1990 ms shows 2.
        val temp: Long = arg0 / 1000
        if (temp == 3L) {
            activity.findViewById<TextView>(R.id.tvPrepareTime).text = "$temp"
        } else {
            activity.findViewById<TextView>(R.id.tvPrepareTime).text = "${temp + 1L}"
        }
    }
}
