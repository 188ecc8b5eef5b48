/*
 * Inflates the waiting layout into this RelativeLayout and paints a white background. Both
 * constructors run the same init, which also clears the selected state of the result TextView.
 */
package com.welremex.shdr_sdk.faceverify.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView

import com.welremex.shdr_sdk.R

/**
 * 等待动画
 */
class FaceVerifyWaitingView : RelativeLayout {

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(
        context: Context, attr: AttributeSet
    ) : super(context, attr) {
        init()
    }

    private fun init() {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_face_verify_waiting_tpsl, this, true)
        setBackgroundColor(
            resources.getColor(android.R.color.white)
        )
        // The result text is set unselected here, so it starts that way whichever constructor
        // built the view.
        findViewById<TextView>(R.id.tv_face_verify_result_tpsl).run {
            isSelected = false
        }
    }


}
