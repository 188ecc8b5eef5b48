package com.example.common.base.app

import android.content.Context
import android.content.ContextWrapper

/**
 * The application Context as a Context object, set by [BaseApplication].
 */
object AppContext : ContextWrapper(null) {
    fun attach(context: Context) = attachBaseContext(context)
}
