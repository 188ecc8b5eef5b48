package com.example.common.base.app

import android.app.Application

/**
 * Base of the app's Application: gives the common layer its application Context.
 */
open class BaseApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        CommonHelper.context = this
        AppContext.attach(this)
    }
}
