package com.welremex.shdr_sdk.utils.statusbar

import android.view.Window
import androidx.core.view.WindowCompat

object StatusBarFontHelper {

    /**
     * dark = true gives dark status bar text and icons (for a light status bar).
     */
    fun setStatusBarMode(window: Window, dark: Boolean) {
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = dark
    }
}
