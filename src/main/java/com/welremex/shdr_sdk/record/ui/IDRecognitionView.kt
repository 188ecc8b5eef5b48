/*
 * Inflates the ID-recognition layout, paints the default camera background and sizes the rectangle
 * image from the screen height, so the image is 1.6 times as wide as it is high. A setter replaces
 * the hint text.
 */
package com.welremex.shdr_sdk.record.ui

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.welremex.shdr_sdk.R

class IDRecognitionView : RelativeLayout {

    private var rect: Rect? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.layout_id_recognition_tpsl, this, true)
        setBackgroundColor(resources.getColor(R.color.default_camera_background_tpsl))

        // Uses the full display height rather than this view's size, so a 1920-pixel-tall screen
        // gives the image a height of 960 and a width of 1536.
        val screenHeight = resources.displayMetrics.heightPixels
        val layoutParams = findViewById<ImageView>(R.id.iv_id_rectangle_tpsl).layoutParams
        layoutParams.height = screenHeight / 2
        layoutParams.width = (screenHeight * 0.8).toInt()
        findViewById<ImageView>(R.id.iv_id_rectangle_tpsl).layoutParams = layoutParams
        Log.d("idRecognitionView", "width = ${layoutParams.width}, height = ${layoutParams.height}")
    }

    fun setHint(hint: String) {
        findViewById<TextView>(R.id.tv_id_hint_tpsl).text = hint
    }
}
