package com.example.framework.start

import android.app.Activity
import com.example.framework.testing.AppRunner
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The program's start: stubs/server on this machine, the manifest's Application (created by
 * Robolectric before this runs), its launcher activity, and every activity that the app then starts
 * by itself, each shown as a PNG of its window plus its visible texts.
 * Not a *Test class, so `mvn test` skips it; run it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        println("SERVER ${AppRunner.server.url()}")
        AppRunner.grantAllPermissions()
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        println("APPLICATION ${app.javaClass.name}")
        var activity: Activity? = AppRunner.launch(launch)
        var step = 0
        val dir = File(System.getProperty("start.screenshots") ?: "target/screenshots")
        while (activity != null && step < 5) {
            AppRunner.idle(2000)
            val png = AppRunner.screenshot(activity, File(dir, "start-${++step}.png"))
            println("SCREEN $step ${activity.javaClass.name} $png")
            println("  texts: ${AppRunner.visibleTexts(activity)}")
            activity = AppRunner.launchNext()
        }
    }
}
