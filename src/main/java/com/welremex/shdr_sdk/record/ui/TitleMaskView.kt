/*
 * Draws a camera framing overlay: a translucent dark fill over the whole view with a clear 6:1
 * window in the middle, white L-shaped brackets at the window's four corners, and the tips text
 * wrapped beneath it. onSizeChanged computes the window rect from the view size and onDraw reads
 * it, so drawing relies on a size change having set rect first.
 */
package com.welremex.shdr_sdk.record.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View

import com.welremex.shdr_sdk.utils.DisplayUtils

class TitleMaskView : View {
    private lateinit var paint: Paint
    private lateinit var rect: Rect
    private lateinit var textPaint: TextPaint
    private val lineWidth = DisplayUtils.dip2px(context, 4f).toFloat()
    private val lineLengthHorizontal = DisplayUtils.dip2px(context, 40f)
    private val lineLengthVertical = DisplayUtils.dip2px(context, 20f)
    private lateinit var linePaint: Paint
    private lateinit var tips: String
    constructor(context: Context, tips: String) : super(context) {
        this.tips = tips
        init()
    }
    constructor(context: Context, tips: String, attributeSet: AttributeSet) : super(context, attributeSet) {
        this.tips = tips
        init()
    }

    private fun init() {
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.FILL

        textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        textPaint.style = Paint.Style.FILL
        textPaint.color = Color.parseColor("#FFFFFF")
        textPaint.textSize = DisplayUtils.dip2px(context,18f).toFloat()
        textPaint.typeface = Typeface.DEFAULT_BOLD

        linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        linePaint.style = Paint.Style.FILL_AND_STROKE
        linePaint.color = Color.parseColor("#FFFFFF")
        linePaint.strokeWidth = lineWidth
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The window is h/4 tall and six times as wide, centred; for w=1920 and h=1080 this gives
        // 270, marginLeft 150 and marginTop 405, so rect is (150,405,1770,675). If w is under
        // 1.5*h, marginLeft goes negative and the window spreads past the sides.
        val rectCenterHeight = h / 4
        val marginLeft = (w - rectCenterHeight * 6) / 2
        val marginTop = (h - rectCenterHeight) / 2
        rect = Rect(marginLeft, marginTop, w - marginLeft, h - marginTop)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()
        canvas.drawColor(Color.parseColor("#cc000000"))
        // CLEAR wipes the dimmed pixels inside rect to leave a see-through window; the xfermode is
        // reset right after, so this paint draws normally again.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        canvas.drawRect(rect, paint)
        paint.xfermode = null
        canvas.restore()

        val left = rect.left.toFloat()
        val top = rect.top.toFloat()
        val right = rect.right.toFloat()
        val bottom = rect.bottom.toFloat()
        // Lines are centred on their coordinates, so a half-stroke shift keeps each bracket flush
        // inside the window edge.
        val spec = lineWidth / 2

        //画四个角框
        canvas.drawLine(left, top + spec, left + lineLengthHorizontal, top + spec, linePaint)
        canvas.drawLine(left + spec, top, left + spec, top + lineLengthVertical, linePaint)

        canvas.drawLine(left, bottom - spec, left + lineLengthHorizontal, bottom - spec, linePaint)
        canvas.drawLine(left + spec, bottom - lineLengthVertical, left + spec, bottom, linePaint)

        canvas.drawLine(right - lineLengthHorizontal, top + spec, right, top + spec, linePaint)
        canvas.drawLine(right - spec, top, right - spec, top + lineLengthVertical, linePaint)

        canvas.drawLine(right - lineLengthHorizontal, bottom - spec, right, bottom - spec, linePaint)
        canvas.drawLine(right - spec, bottom - lineLengthVertical, right - spec, bottom, linePaint)

        // Moves the origin to the window's lower-left corner, 20dp further down, so the text
        // layout starts just under the window.
        canvas.translate(0 + rect.left.toFloat(), 0f + rect.bottom + DisplayUtils.dip2px(context,20f))
        // Wraps tips to the window width, with normal line spacing and no extra padding.
        val staticLayout = StaticLayout(tips, textPaint, rect.width(), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)
        staticLayout.draw(canvas)
    }
}
