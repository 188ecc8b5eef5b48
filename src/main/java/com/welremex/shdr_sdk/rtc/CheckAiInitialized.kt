package com.welremex.shdr_sdk.rtc

import com.welremex.shdr_sdk.R

/**
 * description ${检查录音初始化结果}
 */
internal suspend fun MeetingActivity.checkAiInitialized() {
    // Only an initialized recorder moves on; otherwise a data-abnormal message shows.
    if (recordingAI.isInitialized()) {
        showNextStep(false)
        initFirstPage()
    } else {
        showMessage(resources.getString(R.string.data_abnormal_tpsl))
    }
}
