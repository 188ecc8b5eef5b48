/*
 * Renders the whole decor view into a bitmap, then crops off the rows above the top edge of the
 * visible frame.
 */
package com.example.common.utils

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect

object ScreenshotUtil {
    /** What the activity's window shows, below the status bar. */
    fun screenShotWithoutStatusBar(activity: Activity?): Bitmap {
        val decor = activity!!.window.decorView
        val frame = Rect().also { decor.getWindowVisibleDisplayFrame(it) }
        val full = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(full))
        // A 2400-pixel-tall decor with frame.top at 80 gives a bitmap 2320 pixels tall, starting
        // at row 80.
        return Bitmap.createBitmap(full, 0, frame.top, decor.width, decor.height - frame.top)
    }
}
