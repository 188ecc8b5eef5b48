/*
 * Shows an inflated recognition layout over the camera background colour and sizes its rectangle
 * image to the same 6:1 shape as TitleMaskView's window; setHint replaces the hint text in that
 * layout.
 */
package com.welremex.shdr_sdk.record.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout

import com.welremex.shdr_sdk.R
import kotlinx.android.synthetic.main.layout_title_recognition_tpsl.view.*

class TitleRecognitionView : RelativeLayout {
    constructor(context: Context) : super(context) {
        init()
    }
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.layout_title_recognition_tpsl, this, true)
        setBackgroundColor(resources.getColor(R.color.default_camera_background_tpsl))
        val heightPixels = resources.displayMetrics.heightPixels
        val widthPixels = resources.displayMetrics.widthPixels

        // These are the same proportions as TitleMaskView's window, taken from the screen
        // height but never wider than the screen.
        var layoutParams = iv_id_rectangle_tpsl.layoutParams
        layoutParams.width = minOf(heightPixels / 4 * 6, widthPixels)
        // Integer division runs before the multiply: a heightPixels of 1080 gives a width of
        // 270*6=1620 and a height of 270, unless the screen is narrower than 1620.
        layoutParams.height = layoutParams.width / 6
        iv_id_rectangle_tpsl.layoutParams = layoutParams

    }

    fun setHint(hint:String){
        tv_id_hint_tpsl.text = hint
    }
}
