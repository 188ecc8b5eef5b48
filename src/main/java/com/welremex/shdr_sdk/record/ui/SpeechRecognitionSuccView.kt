/*
 * Shows a fixed layout for the speech recognition success state: each constructor inflates it into
 * this RelativeLayout, and the view has no state or methods of its own.
 */
package com.welremex.shdr_sdk.record.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout

import com.welremex.shdr_sdk.R

class SpeechRecognitionSuccView : RelativeLayout {


    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init()
    }

    private fun init() {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_speech_recognition_succ_tpsl, this, true)
    }
}
