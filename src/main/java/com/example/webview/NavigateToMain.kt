/*
 * Opens the main screen through an implicit action intent, then closes this web activity.
 */
package com.example.webview

import android.content.Intent

/**
 * 跳转到主界面
 */
internal suspend fun WebviewActivity.navigateToMain() {
    val intent = Intent().apply { action = "com.example.framework.start.MainActivity" }
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    startActivity(intent)
    finish()
}
