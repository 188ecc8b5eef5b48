/*
 * Inflates a single title and content row and fills it through setProperty.
 */
package com.welremex.shdr_sdk.detail.ui

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView

import com.welremex.shdr_sdk.R

/**
 * 项目描述：
 *      产品信息组件
 */


class PolicyDetailSingleItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
): RelativeLayout(context, attrs) {

    init {
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.layout_policy_detail_single_tpsl, this, true)
    }

    /**
     * textSize and textColor default to null, which leaves the layout's own size and colour
     * untouched; a size of 14f is applied as 14 dip, not sp.
     */
    fun setProperty(
        title: String,
        content: String?,
        textSize: Float? = null,
        textColor: Int? = null
    ) {
        findViewById<TextView>(R.id.tv_title_tpsl).text = title
        findViewById<TextView>(R.id.tv_content_tpsl).apply {
            // content may be null, and a TextView shows null text as empty.
            text = content
            textSize?.let { setTextSize(TypedValue.COMPLEX_UNIT_DIP, it) }
            textColor?.let { setTextColor(it) }
        }
    }
}
