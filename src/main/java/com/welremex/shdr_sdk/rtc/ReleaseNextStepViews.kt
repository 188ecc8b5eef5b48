package com.welremex.shdr_sdk.rtc

import android.widget.RelativeLayout
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.rtc.ui.MeetingMemberLayout

/**
 * description ${下一步时移除证件识别视图并停止相关任务}
 */
internal suspend fun MeetingActivity.releaseNextStepViews() {
    onNoCheckedId()
    findViewById<MeetingMemberLayout>(R.id.ll_meeting_member).showFullMember()
    findViewById<RelativeLayout>(R.id.rl_root_tpsl).removeView(idRecognitionView)
    // Stops the timer and the running task along with removing the recognition view.
    rxTimer.cancel()
    stopTask()
}
