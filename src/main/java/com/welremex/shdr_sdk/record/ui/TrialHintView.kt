/*
 * Fills itself with a trial hint layout inflated from resources and attached directly to this
 * view, over the default camera background colour; it has no state or behaviour beyond this setup.
 */
package com.welremex.shdr_sdk.record.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout

import com.welremex.shdr_sdk.R

class TrialHintView : RelativeLayout {
    constructor(context: Context) : super(context) {
        init()
    }
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.layout_record_trial_hint_tpsl, this, true)
        setBackgroundColor(resources.getColor(R.color.default_camera_background_tpsl))
    }
}
