/*
 * Reads and writes the system-wide brightness and auto-brightness mode through Settings.System on
 * the app ContentResolver, and adds a per-window override on Activity. setSystemBrightness turns
 * auto mode off first, then writes the level and notifies observers of that setting's URI. The
 * system writes need the WRITE_SETTINGS grant.
 */
@file:JvmName("BrightnessUtil")

package com.example.common.ktx

import android.app.Activity
import android.provider.Settings

import com.example.common.base.app.AppContext

/**
 * 判断是否开启了自动亮度调节
 */
fun isAutoBrightness(): Boolean {
    var isAutoBrightness = false
    try {
        val automicBrightness: Int =
            Settings.System.getInt(
                AppContext.contentResolver,
                Settings.System.SCREEN_BRIGHTNESS_MODE
            )
        if (automicBrightness == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            isAutoBrightness = true
        }
    } catch (e: Settings.SettingNotFoundException) {
        // A missing setting is logged and treated as manual mode (false).
        e.printStackTrace()
    }
    return isAutoBrightness
}

/**
 * 开启/关闭自动调节亮度
 */
fun setAutoBrightness(enable: Boolean): Boolean {
    return Settings.System.putInt(
        AppContext.contentResolver,
        Settings.System.SCREEN_BRIGHTNESS_MODE,
        if (enable) { Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC } else {
            Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
        }
    )
}


/**
 * 获取当前系统亮度
 *
 * @return 范围是0-255
 */
fun getSystemBrightness(): Int {
    // Returns -1 when the setting is missing, which is outside the 0-255 range.
    var brightness = -1
    try {
        brightness =
            Settings.System.getInt(
                AppContext.contentResolver,
                Settings.System.SCREEN_BRIGHTNESS
            )
    } catch (e: Settings.SettingNotFoundException) {
        e.printStackTrace()
    }
    return brightness
}

/**
 * 设定系统亮度
 *
 * @param brightness 范围是0-255
 */
fun setSystemBrightness(brightness: Int) {
    //关闭自动调节亮度
    if (isAutoBrightness()) {
        setAutoBrightness(false)
    }
    val uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS)
    Settings.System.putInt(
        AppContext.contentResolver,
        Settings.System.SCREEN_BRIGHTNESS,
        brightness
    )
    //通知改变
    AppContext.contentResolver.notifyChange(uri, null)
}

/**
 * 当前Activity窗口亮度
 *
 * 范围是0.0-1.0,如果超出该范围则使用默认的亮度
 */
var Activity.windowBrightness: Float
    get() = window.attributes.screenBrightness
    set(brightness) {
        val window = window
        val localLayoutParams = window.attributes
        localLayoutParams.screenBrightness =
            if (brightness < 0 || brightness > 1) {
                // Out-of-range values such as -1 or 1.5 become BRIGHTNESS_OVERRIDE_NONE, so the
                // window follows the system brightness again.
                android.view.WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
            } else {
                brightness
            }
        // The attributes must be assigned back for the window to apply the change.
        window.attributes = localLayoutParams
    }
