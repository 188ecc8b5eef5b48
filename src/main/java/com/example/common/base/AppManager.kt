/*
 * Tracks every open activity in one shared stack so that finishAllActivity can close them all at
 * once.
 */
package com.example.common.base

import android.app.Activity
import java.util.Stack

/**
 * The stack of open activities; BaseActivity adds and removes itself.
 */
object AppManager {
    private val activityStack = Stack<Activity>()

    fun addActivity(activity: Activity) {
        activityStack.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activityStack.remove(activity)
    }

    fun finishAllActivity() {
        // Loops over a copy, so the loop is not disturbed if the stack changes while activities
        // finish.
        for (activity in activityStack.toList()) {
            if (!activity.isFinishing) activity.finish()
        }
        activityStack.clear()
    }
}
