package com.example.common.base.app

import android.content.Context

/**
 * The application Context, set by [BaseApplication].
 */
lateinit var AppContext: Context
