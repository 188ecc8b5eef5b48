/*
 * Draws a dashed horizontal line along the top edge of the view: lineCount segments of lineWidth,
 * separated by gapWidth. Styled attributes replace the field defaults in init, and the paint is
 * then built from the resolved colour, so attributes are read once at construction.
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
class LineSegmentView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /**
     * 线条宽度
     */
    private var lineWidth = 12f

    /**
     * 线条颜色
     */
    private var lineColor = Color.parseColor("#9E9E9E")

    /**
     * 数量
     */
    private var lineCount = 13

    /**
     * 间隔
     */
    private var gapWidth = 3f

    private lateinit var linePaint: Paint

    private var xOffset = 0f


    init {
        init(attrs)
    }


    private fun init(attrs: AttributeSet?) {
        // Any attribute missing from XML falls back to a dp-based default, not to the field
        // initialiser; for example, lineWidth becomes 4dp in pixels, not 12.
        context.obtainStyledAttributes(attrs, R.styleable.LineSegmentView).apply {
            lineWidth = getDimension(
                R.styleable.LineSegmentView_lineWidth, DisplayUtils.dip2px(context, 4f).toFloat()
            )
            lineColor = getColor(
                R.styleable.LineSegmentView_lineColor,
                context.resources.getColor(R.color.footer_text_color_tpsl)
            )
            lineCount = getInt(
                R.styleable.LineSegmentView_lineCount, 13
            )
            gapWidth = getDimension(
                R.styleable.LineSegmentView_gapWidth, DisplayUtils.dip2px(context, 1f).toFloat()
            )
            recycle()
        }
        linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL_AND_STROKE
            color = lineColor
            strokeWidth = DisplayUtils.dip2px(context, 1f).toFloat()
        }

    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Reset on every draw so that repeated onDraw calls start again at x = 0.
        xOffset = 0f
        // Draws lineCount - 1 segments here and the final one below; with lineWidth 12 and
        // gapWidth 3 they start at x = 0, 15, 30 and so on. A lineCount of 1 or less still draws
        // one segment.
        for (i in 1 until lineCount) {
            canvas?.drawLine(
                xOffset, 0f, xOffset + lineWidth, 0f, linePaint
            )
            xOffset += (lineWidth + gapWidth)
        }
        canvas?.drawLine(
            xOffset, 0f, xOffset + lineWidth, 0f, linePaint
        )
    }

}
