package com.example.common.utils

import android.app.Application
import android.content.Context
import com.blankj.utilcode.util.Utils

object AppHelper {
    /**
     * Starts the utility library (toasts, app info) on the application.
     */
    fun init(context: Context) {
        Utils.init(context.applicationContext as Application)
    }
}
