package com.example.common.base.app

import android.content.Context

/**
 * The application Context for code that has none at hand (string lookups in view models).
 */
object CommonHelper {
    lateinit var context: Context
}
