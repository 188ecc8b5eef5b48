/*
 * Draws a translucent dark overlay across the whole view with a clear rectangle cut out of the
 * middle. It marks that rectangle's corners with white L-shaped brackets and writes the tips text
 * just below it. onSizeChanged works out the rectangle from the view size and onDraw reads it, so
 * drawing depends on a layout pass having happened first. The three paints are built once in the
 * constructors and reused on every draw.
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

class IDMaskView : View {

    private var rect: Rect? = null
    private val paint: Paint
    private val textPaint: TextPaint
    /**
     * Stroke width and bracket arm lengths are fixed in dp and converted to pixels once, using the
     * view's context.
     */
    private val lineWidth = DisplayUtils.dip2px(context, 4f).toFloat()
    private val lineLengthHorizontal = DisplayUtils.dip2px(context, 40f).toFloat()
    private val lineLengthVertical = DisplayUtils.dip2px(context, 20f).toFloat()
    private val linePaint: Paint
    private lateinit var tips: String

    constructor(context: Context, tips: String) : super(context) {
        this.tips = tips
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.FILL
        textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        textPaint.style = Paint.Style.FILL
        textPaint.color = Color.parseColor("#FFFFFF")
        textPaint.textSize = DisplayUtils.dip2px(context, 16f).toFloat()
        textPaint.typeface = Typeface.DEFAULT_BOLD

        linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        linePaint.style = Paint.Style.FILL_AND_STROKE
        linePaint.color = Color.parseColor("#FFFFFF")
        linePaint.strokeWidth = lineWidth
    }

    constructor(context: Context, tips: String, attributeSet: AttributeSet) :
            super(context, attributeSet) {
        this.tips = tips
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.FILL
        textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        textPaint.style = Paint.Style.FILL
        textPaint.color = Color.parseColor("#FFFFFF")
        textPaint.textSize = DisplayUtils.dip2px(context, 16f).toFloat()
        textPaint.typeface = Typeface.DEFAULT_BOLD

        linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        linePaint.style = Paint.Style.FILL_AND_STROKE
        linePaint.color = Color.parseColor("#FFFFFF")
        linePaint.strokeWidth = lineWidth
    }

    /**
     * The hole is half the view height tall, 1.6 times as wide as it is high, and centred. For
     * w=1080, h=800 this gives height 400, width 640 and margins 220 and 200, so the result is
     * Rect(220, 200, 860, 600). If 0.8*h exceeds w, the left margin turns negative and the hole
     * runs past both side edges.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val height = h / 2
        val width = (height * 1.6).toInt()
        val marginLeft = (w - width) / 2
        val marginTop = (h - height) / 2
        rect = Rect(marginLeft, marginTop, w - marginLeft, h - marginTop)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A software layer makes the CLEAR pass below erase to transparent pixels in this view, so
        // whatever lies behind the view shows through the hole.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        canvas.save()
        canvas.drawColor(Color.parseColor("#2b000000"))
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        // rect!! throws if onDraw runs before onSizeChanged has set the rectangle.
        canvas.drawRect(rect!!, paint)
        paint.xfermode = null
        canvas.restore()

        // 画四周 L 型边框
        val l = rect?.left!!.toFloat()
        val t = rect?.top!!.toFloat()
        val r = rect?.right!!.toFloat()
        val b = rect?.bottom!!.toFloat()

        // 左上角
        canvas.drawLine(l, t + lineWidth / 2, l + lineLengthHorizontal, t + lineWidth / 2, linePaint)
        canvas.drawLine(l + lineWidth / 2, t, l + lineWidth / 2, t + lineLengthVertical, linePaint)

        // 左下角
        canvas.drawLine(l, b - lineWidth / 2, l + lineLengthHorizontal, b - lineWidth / 2, linePaint)
        canvas.drawLine(l + lineWidth / 2, b - lineLengthVertical, l + lineWidth / 2, b, linePaint)

        // 右上角
        canvas.drawLine(r - lineLengthHorizontal, t + lineWidth / 2, r, t + lineWidth / 2, linePaint)
        canvas.drawLine(r - lineWidth / 2, t, r - lineWidth / 2, t + lineLengthVertical, linePaint)

        // 右下角
        canvas.drawLine(r - lineLengthHorizontal, b - lineWidth / 2, r, b - lineWidth / 2, linePaint)
        canvas.drawLine(r - lineWidth / 2, b - lineLengthVertical, r - lineWidth / 2, b, linePaint)

        // Moves the origin to the hole's bottom-left corner plus 5dp, so the text layout below
        // draws from (0,0).
        canvas.translate(rect?.left!!.toFloat(), rect?.bottom!!.toFloat() + DisplayUtils.dip2px(context, 5f))
        // 下面的文字添加
        val rectWidth = rect?.right!! - rect?.left!!
        // StaticLayout wraps tips at the hole width plus 100dp, left-aligned, with normal line
        // spacing and no extra padding.
        StaticLayout(
            tips,
            textPaint,
            rectWidth + DisplayUtils.dip2px(context, 100f),
            Layout.Alignment.ALIGN_NORMAL,
            1f,
            0f,
            false)
            .draw(canvas)
    }
}
