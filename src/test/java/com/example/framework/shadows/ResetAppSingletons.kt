package com.example.framework.shadows

import android.view.animation.AnimationUtils
import com.alibaba.android.arouter.exception.InitException
import com.alibaba.android.arouter.launcher.ARouter
import org.koin.core.context.stopKoin
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Robolectric keeps one sandbox per SDK, so library singletons outlive a test while each test gets
 * a new Application: before each Application is created, stop Koin and reset ARouter (debug mode).
 */
class ResetAppSingletons : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        stopKoin()
        try {
            ARouter.getInstance().destroy()
        } catch (notYet: InitException) {
            // first test in this sandbox
        }
        // the meeting wrapper's login lives as long as the app process: a new Application starts without one
        com.welremex.shdr_sdk.rtc.model.meeting.TRTCMeeting::class.java.getDeclaredField("instance")
            .apply { isAccessible = true }.set(null, null)
        // a test that set the clock to wall time (SystemClock.setCurrentTimeMillis) leaves the main thread's animation
        // clock there: the next test's clock starts again, and its animations (a pager's smooth scroll) would never end
        (AnimationUtils::class.java.getDeclaredField("sAnimationState").apply { isAccessible = true }.get(null) as ThreadLocal<*>).remove()
    }
}
