/*
 * Guide screen shown before face verification: inflates its layout and centers the guide text
 * block once it has been measured. It forwards start and browse-standard taps to an optional
 * listener.
 */
package com.welremex.shdr_sdk.faceverify.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.utils.DisplayUtils

/**
 * @des 人脸识别指导界面
 */
class FaceVerifyGuideView : RelativeLayout {

    interface OnFaceVerifyGuideActionListener {
        fun onStartFaceVerify()

        fun onBrowseRecordStandard()
    }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init()
    }

    private var onFaceVerifyGuideActionListener: OnFaceVerifyGuideActionListener? = null

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.layout_face_verify_guide_tpsl, this, true)

        val faceVerifyResultTextView = findViewById<TextView>(R.id.tv_face_verify_result_tpsl)
        faceVerifyResultTextView.isSelected = false

        // Runs after layout so the block's width is known. The leftover screen width is split
        // evenly, e.g. a 1080 px screen and an 800 px block give 140 px on each side, plus a 20 dp
        // top margin.
        post {
            val margin = (context.resources.displayMetrics.widthPixels - findViewById<LinearLayout>(R.id.ll_guide_text_tpsl).width) / 2
            val marginTop = DisplayUtils.dip2px(context, 20f)
            // This cast requires the block's parent to be a LinearLayout.
            val params = findViewById<LinearLayout>(R.id.ll_guide_text_tpsl).layoutParams as LinearLayout.LayoutParams
            params.setMargins(margin, marginTop, margin, 0)
            findViewById<LinearLayout>(R.id.ll_guide_text_tpsl).layoutParams = params
        }

        // Taps before a listener is set do nothing.
        findViewById<TextView>(R.id.tv_start_face_verify_tpsl).setOnClickListener {
            onFaceVerifyGuideActionListener?.onStartFaceVerify()
        }
        findViewById<TextView>(R.id.tv_browse_record_standard_tpsl).setOnClickListener {
            onFaceVerifyGuideActionListener?.onBrowseRecordStandard()
        }
    }

    fun setOnFaceVerifyGuideActionListener(listener: OnFaceVerifyGuideActionListener) {
        this.onFaceVerifyGuideActionListener = listener
    }
}
