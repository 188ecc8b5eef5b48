/*
 * Inflates a fixed face-recognition layout into this RelativeLayout, paints the default camera
 * background behind it, and offers one setter for the hint text.
 */
package com.welremex.shdr_sdk.record.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.welremex.shdr_sdk.R

class FaceRecognitionView : RelativeLayout {

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.layout_face_recognition_tpsl, this, true)
        setBackgroundColor(resources.getColor(R.color.default_camera_background_tpsl))
    }

    /**
     * Looks the hint TextView up in the inflated layout on every call, so it relies on init having
     * run.
     */
    fun setHintText(hint: String) {
        findViewById<TextView>(R.id.tv_face_recognition_hint_tpsl).text = hint
    }


}
