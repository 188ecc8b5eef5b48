/*
 * Failure screen for face verification: inflates its layout on a white background and forwards
 * retry and SMS button taps to an optional listener. Taps do nothing until setOnFaceVerifyListener
 * supplies one.
 */
package com.welremex.shdr_sdk.faceverify.ui

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.extensions.showVisibility

/**
 * @des 人脸识别失败界面
 */
class FaceVerifyFailView : RelativeLayout {

    interface OnFaceVerifyFailActionListener {
        fun onRetryListener()

        fun onSendSmsListener()

        fun onSkipListener()
    }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init()
    }

    private var onFaceVerifyFailActionListener: OnFaceVerifyFailActionListener? = null

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.layout_face_verify_fail_tpsl, this, true)
        setBackgroundColor(resources.getColor(android.R.color.white))

        // Marked selected here, while the guide view sets the same view id unselected.
        val faceVerifyResultTextView = findViewById<TextView>(R.id.tv_face_verify_result_tpsl)
        faceVerifyResultTextView.isSelected = true

        findViewById<TextView>(R.id.tv_start_face_verify_tpsl).setOnClickListener {
            onFaceVerifyFailActionListener?.onRetryListener()
        }
        findViewById<TextView>(R.id.tv_send_sms_tpsl).setOnClickListener {
            onFaceVerifyFailActionListener?.onSendSmsListener()
        }
    }

    /**
     * 设置短信验证
     */
    fun setSMSAvailable(isShow: Boolean) {
        // Shows or hides the SMS button through the showVisibility extension, following isShow.
        findViewById<TextView>(R.id.tv_send_sms_tpsl).showVisibility(isShow)
    }

    /**
     * Builds the skip prompt, where indices 4 to 6 (end exclusive) cover the two characters 跳过.
     * Those characters get a blue color and a click span that calls onSkipListener.
     */
    private fun initSpannableString() {
        val spannableString = SpannableString("你还可以跳过验证")
        //设置字体颜色
        spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#3A96FF")), 4, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                (widget as TextView).highlightColor = resources.getColor(android.R.color.transparent)
                onFaceVerifyFailActionListener?.onSkipListener()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false    //去掉下划线
            }
        }, 4, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    }

    /**
     * Replaces any earlier listener; the retry, SMS and skip actions all go through this one.
     */
    fun setOnFaceVerifyListener(listener: OnFaceVerifyFailActionListener) {
        this.onFaceVerifyFailActionListener = listener
    }
}
