/*
 * A selectable tab that inflates an icon and a number label, and restyles them in setSelected
 * based on the view's String tag. Tags "W", "L" and "K" each have their own icon, text color and
 * background when selected. When unselected, each keeps its own icon but all share a grey text
 * color and one background. The selected flag is mirrored in a private field that getSelected
 * reads.
 */
package com.welremex.shdr_sdk.main.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.welremex.shdr_sdk.R

class SecondTabView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(
    context,
    attributeSet, defStyleAttr
) {
    /**
     * Inflation attaches the layout to this view during construction, so the icon and number
     * children exist before any later setSelected or setText call looks them up by id.
     */
    init {
        init()
    }

    private var select = false

    private fun init() {
        LayoutInflater.from(context).inflate(
            R.layout.layout_second_tab_tpsl, this, true
        )
    }

    /**
     * The super call comes first, so the platform selected state updates even when no tag case
     * matches. The tag must already be a String: a null or non-String tag makes the cast throw,
     * and an unmatched string leaves icon, color and background unchanged.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        select = selected

        when (tag as String) {
            "W" -> {
                if (selected) {
                    findViewById<ImageView>(R.id.iv_icon_tpsl).setImageResource(R.drawable.icon_pending_selected_tpsl)
                    findViewById<TextView>(R.id.tv_num_tpsl).setTextColor(Color.parseColor("#1FC3F9"))
                    setBackgroundResource(R.drawable.bg_pending_selected_tpsl)
                } else {
                    findViewById<ImageView>(R.id.iv_icon_tpsl).setImageResource(R.drawable.icon_pending_unselected_tpsl)
                    findViewById<TextView>(R.id.tv_num_tpsl).setTextColor(Color.parseColor("#666666"))
                    setBackgroundResource(R.drawable.bg_pending_unselected_tpsl)
                }
            }
            "L" -> {
                if (selected) {
                    findViewById<ImageView>(R.id.iv_icon_tpsl).setImageResource(R.drawable.icon_rectification_selected_tpsl)
                    findViewById<TextView>(R.id.tv_num_tpsl).setTextColor(Color.parseColor("#FF7614"))
                    setBackgroundResource(R.drawable.bg_rectification_selected_tpsl)
                } else {
                    findViewById<ImageView>(R.id.iv_icon_tpsl).setImageResource(R.drawable.icon_rectification_unselected_tpsl)
                    findViewById<TextView>(R.id.tv_num_tpsl).setTextColor(Color.parseColor("#666666"))
                    setBackgroundResource(R.drawable.bg_pending_unselected_tpsl)
                }
            }
            "K" -> {
                if (selected) {
                    findViewById<ImageView>(R.id.iv_icon_tpsl).setImageResource(R.drawable.icon_upload_selected_tpsl)
                    findViewById<TextView>(R.id.tv_num_tpsl).setTextColor(Color.parseColor("#FF29CB"))
                    setBackgroundResource(R.drawable.bg_upload_selected_tpsl)
                } else {
                    findViewById<ImageView>(R.id.iv_icon_tpsl).setImageResource(R.drawable.icon_upload_unselected_tpsl)
                    findViewById<TextView>(R.id.tv_num_tpsl).setTextColor(Color.parseColor("#666666"))
                    setBackgroundResource(R.drawable.bg_pending_unselected_tpsl)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Returns the value stored by the last setSelected call, or false before any call.
     */
    fun getSelected(): Boolean {
        return select
    }

    /**
     * Writes the same label that setSelected recolors, so the text survives selection changes.
     */
    fun setText(text: String) {
        findViewById<TextView>(R.id.tv_num_tpsl).text = text
    }
}
