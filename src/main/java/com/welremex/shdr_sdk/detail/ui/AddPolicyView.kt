/*
 * Inflates the add-policy layout into a vertical LinearLayout and ties its icon and label colour
 * to the view's selected state. Selected shows the selected icon with darker grey text; unselected
 * shows the other icon with lighter grey text.
 */
package com.welremex.shdr_sdk.detail.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.welremex.shdr_sdk.R

/**
 * 项目描述：
 *      添加险种样式
 */

class AddPolicyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
): LinearLayout(context, attrs) {

    init {
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.layout_add_policy_tpsl, this, true)
        orientation = VERTICAL
    }

    override fun setSelected(selected: Boolean) {
        // super runs first so the view's own selected state is set before the child icon and text
        // are restyled.
        super.setSelected(selected)
        if (selected) {
            findViewById<ImageView>(R.id.iv_add_policy_tpsl).setImageResource(R.drawable.icon_add_policy_tpsl)
            findViewById<TextView>(R.id.tv_add_policy_tpsl).setTextColor(Color.parseColor("#757575"))
        } else {
            findViewById<ImageView>(R.id.iv_add_policy_tpsl).setImageResource(R.drawable.icon_add_policy_unselected_tpsl)
            findViewById<TextView>(R.id.tv_add_policy_tpsl).setTextColor(Color.parseColor("#D8D8D8"))
        }
    }
}
