/*
 * A full-screen speech recognition panel: it inflates its own layout, fills it with a background
 * colour, and offers setters for the hint text, the recognition result and a frame animation.
 * Every method looks up its child view by id on each call, so the inflated layout must contain
 * those ids.
 */
package com.welremex.shdr_sdk.rtc.ui

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.welremex.shdr_sdk.R

class SpeechRecognitionView: RelativeLayout {

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init()
    }

    private fun init() {
        // attachToRoot is true, so the inflated views become children of this layout and
        // findViewById can reach them.
        LayoutInflater.from(context).inflate(R.layout.layout_speech_recognition_tpsl, this, true)
        setBackgroundColor(resources.getColor(R.color.recog_camera_background_tpsl))
    }

    fun setSpeechHint(message: String) {
        findViewById<TextView>(R.id.tv_speech_text_tpsl).text = message
    }

    fun setRecognitionResult(result: String) {
        findViewById<TextView>(R.id.tv_speech_recog_result_tpsl).text = result
    }

    fun clearRecognitionResult() {
        findViewById<TextView>(R.id.tv_speech_recog_result_tpsl).text = ""
    }

    fun startAnim() {
        val iv = findViewById<ImageView>(R.id.iv_recog_anim_tpsl)
        // The cast requires the ImageView's background to be an AnimationDrawable. Any other
        // background throws ClassCastException here and in stopAnim.
        val drawable = iv.background as AnimationDrawable
        drawable.start()
    }

    fun stopAnim() {
        val iv = findViewById<ImageView>(R.id.iv_recog_anim_tpsl)
        val drawable = iv.background as AnimationDrawable
        drawable.stop()
    }
}
