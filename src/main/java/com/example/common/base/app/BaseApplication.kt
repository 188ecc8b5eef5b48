package com.example.common.base.app

import android.app.Application
import com.elvishew.xlog.LogLevel
import com.elvishew.xlog.XLog

/**
 * Base of the app's Application: gives the common layer its application Context and starts the
 * log that the app and the SDK write to.
 */
open class BaseApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        CommonHelper.context = this
        AppContext = this
        XLog.init(LogLevel.ALL)
    }
}
