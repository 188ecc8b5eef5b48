package com.welremex.shdr_sdk.rtc

import android.content.Intent

/**
 * description ${跳转到MainActivity并关闭当前页面}
 */
internal suspend fun MeetingActivity.returnToMainActivity() {
    val intent = Intent()
    intent.action = "com.example.framework.start.MainActivity"
    // CLEAR_TOP closes activities above an existing MainActivity in the task.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    startActivity(intent)
    finish()
}
