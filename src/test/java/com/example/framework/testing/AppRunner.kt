package com.example.framework.testing

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/** Runs the app as Android does under Robolectric, against stubs/server on a free local port. */
object AppRunner {
    private val started: StubServer by lazy { StubServer.start(0) }

    /** One server per sandbox; the app's one server setting (JVM-wide) points at this sandbox's. */
    val server: StubServer get() = started.also { System.setProperty("server.url", it.url()) }

    /** The policies' record states as the server holds them now; calling the result puts them back, for later tests. */
    fun keepPolicyStates(): () -> Unit {
        val before = server.policies().policies.values.associateWith { it.recordStatus to it.recordDateTime }
        return { before.forEach { (p, s) -> p.recordStatus = s.first; p.recordDateTime = s.second } }
    }

    /** Grants every permission that the manifest asks for, as a user who allows all. */
    fun grantAllPermissions() {
        val app = RuntimeEnvironment.getApplication()
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS)
        shadowOf(app).grantPermissions(*info.requestedPermissions!!)
    }

    fun <T : Activity> launch(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get().also { idle(0) }
    }

    /** The activity that the app started last, started as Android would. */
    fun <T : Activity> launchNext(): T? =
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { launch(it) }

    /** Runs the main looper until background work (network, coroutines) has delivered its results. */
    fun idle(timeoutMs: Long = 5000, until: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + timeoutMs
        do {
            ShadowLooper.idleMainLooper()
            if (until()) return
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end && timeoutMs > 0)
        ShadowLooper.idleMainLooper(0, TimeUnit.MILLISECONDS)
    }

    fun visibleTexts(activity: Activity): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) out += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }

    fun screenshot(activity: Activity, file: File): File {
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        file.absoluteFile.parentFile.mkdirs()
        FileOutputStream(file).use { check(bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)) }
        return file
    }
}
