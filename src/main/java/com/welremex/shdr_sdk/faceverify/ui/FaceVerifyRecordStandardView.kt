/*
 * Record-standard screen: inflates its layout on a white background and sends confirm taps to an
 * optional listener. setOnRecordStandardActionListener replaces that listener.
 */
package com.welremex.shdr_sdk.faceverify.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView

import com.welremex.shdr_sdk.R

/**
 * @des 录制标准界面
 */
class FaceVerifyRecordStandardView : RelativeLayout {

    interface OnRecordStandardActionListener {
        fun onRecordStandardConfirm()
    }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init()
    }

    private var onRecordStandardActionListener: OnRecordStandardActionListener? = null

    fun setOnRecordStandardActionListener(listener: OnRecordStandardActionListener) {
        this.onRecordStandardActionListener = listener
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.layout_face_verify_record_standard_tpsl, this, true)
        setBackgroundColor(resources.getColor(android.R.color.white))
        // Taps made before a listener is set do nothing.
        findViewById<TextView>(R.id.tv_confirm_tpsl).setOnClickListener {
            onRecordStandardActionListener?.onRecordStandardConfirm()
        }
    }
}
