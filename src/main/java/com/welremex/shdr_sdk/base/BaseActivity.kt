/*
 * Base activity that sets orientation, theme and window styling before the framework's onCreate
 * runs. Subclasses override orientation, createTheme and setStatusBarColor. A portrait screen gets
 * its content laid out under the status bar, which is filled with the chosen color. Any other
 * orientation gets a title-less fullscreen window.
 */
package com.welremex.shdr_sdk.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.utils.statusbar.StatusBarFontHelper

abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Orientation, theme and window features are applied before super.onCreate so they are in
        // place when the window and content are built.
        requestedOrientation = orientation
        setTheme(createTheme())
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setWindowProperty()
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
        super.onCreate(savedInstanceState)
    }

    open val orientation: Int
        get() = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    private fun setWindowProperty() {
        StatusBarFontHelper.setStatusBarMode(window, true)
        val decorView = window.decorView
        val systemUiFlags = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)

        // OR-ing keeps the flags already set. The layout flags let content extend under the status
        // bar, so the bar shows the statusBarColor drawn by the window.
        decorView.systemUiVisibility = decorView.systemUiVisibility or systemUiFlags
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = setStatusBarColor()
    }

    open fun createTheme(): Int {
        return R.style.AppTheme_tpsl
    }

    open fun setStatusBarColor(): Int {
        return resources.getColor(R.color.default_background_tpsl)
    }

    fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

}
