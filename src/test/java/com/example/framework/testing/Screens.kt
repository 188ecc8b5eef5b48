package com.example.framework.testing

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.shadows.ShadowToast

/** Clicks the row showing [text] in the list popup that is open over [activity]. */
fun pickInPopup(activity: Activity, text: String) {
    AppRunner.idle(0)
    val list = findAll(activity.window.decorView).filterIsInstance<RecyclerView>().last { it.isShown }
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
    list.layout(0, 0, 1080, list.measuredHeight)
    val row = findAll(list).first { it is TextView && it.text.toString() == text }
    var item: View = row
    while (item.parent !== list) item = item.parent as View
    item.performClick()
    AppRunner.idle(0)
}

fun findAll(v: View): List<View> =
    listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { findAll(v.getChildAt(it)) } else emptyList()

/** Runs the looper until a toast shows, and gives its text (the app's toasts draw it in their own view). */
fun awaitToast(): String? {
    val before = ShadowToast.shownToastCount()
    AppRunner.idle { ShadowToast.shownToastCount() > before }
    return latestToast()
}

fun latestToast(): String? = ShadowToast.getTextOfLatestToast()
    ?: ShadowToast.getLatestToast()?.view?.let { v -> findAll(v).filterIsInstance<TextView>().firstOrNull()?.text?.toString() }

/** Clicks a button that the app guards against double clicks (ButtonUtils: 800 ms, app-wide). */
fun clickGuarded(v: View) {
    Thread.sleep(800)
    v.performClick()
}
