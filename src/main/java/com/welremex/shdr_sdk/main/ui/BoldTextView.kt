/*
 * Text view whose look follows its selected state: selecting it switches to 20sp bold text, and
 * clearing it returns to 14sp regular text, so the chosen tab label stands out.
 */
package com.welremex.shdr_sdk.main.ui

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView

class BoldTextView : TextView {

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        if (selected) {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            typeface = Typeface.DEFAULT_BOLD
        } else {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            typeface = Typeface.DEFAULT
        }
    }
}
