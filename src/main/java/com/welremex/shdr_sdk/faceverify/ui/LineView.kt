/*
 * Draws one solid horizontal line of lineWidth pixels from x = 0 along the top edge of the view.
 * Its colour and length are read from styled attributes once, at construction.
 */
package com.welremex.shdr_sdk.faceverify.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.utils.DisplayUtils

/**
 * 线段组件
 *
 */
class LineView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /**
     * 线条宽度
     */
    private var lineWidth = 180f

    /**
     * 线条颜色
     */
    private var lineColor = Color.parseColor("#2B75FF")

    private lateinit var linePaint: Paint


    init {
        init(attrs)
    }


    private fun init(attrs: AttributeSet?) {
        // Missing attributes default to 60dp in pixels for the length and to the same blue as the
        // field initialiser, so the 180f initial value is always replaced.
        context.obtainStyledAttributes(attrs, R.styleable.LineView).apply {
            lineWidth = getDimension(
                R.styleable.LineView_lineWidth, DisplayUtils.dip2px(context, 60f).toFloat()
            )
            lineColor = getColor(
                R.styleable.LineView_lineColor, Color.parseColor("#2B75FF")
            )
            recycle()
        }
        linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL_AND_STROKE
            color = lineColor
            // Stroke thickness is fixed at 1dp and cannot be set from XML.
            strokeWidth = DisplayUtils.dip2px(context, 1f).toFloat()
        }

    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.drawLine(
            0f, 0f, lineWidth, 0f, linePaint
        )

    }

}
