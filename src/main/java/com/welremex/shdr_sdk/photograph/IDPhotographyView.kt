/*
 * Draws a dimmed camera overlay with a clear frame whose width is 1.6 times its height, white
 * corner marks, a close icon at the top-left, a shutter icon to the right of the frame and a
 * caption below it. onSizeChanged derives the frame and shutter rectangles from the view size, and
 * onDraw paints from them. onTouchEvent hit-tests each press against the close and shutter areas
 * and calls the lambdas stored through the two setters. Both lambdas are lateinit, so each must be
 * set before a press lands in its area.
 */
package com.welremex.shdr_sdk.photograph

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.utils.DisplayUtils

@SuppressLint("ViewConstructor","AppCompatCustomView")
class IDPhotographyView : View{
    private lateinit var paint: Paint
    private lateinit var textPaint: TextPaint
    /**
     * Measured once in init, so textWidth stays tied to this string.
     */
    private lateinit var tips: String
    private lateinit var rect: Rect
    private lateinit var onCloseClickListener:(()->Unit)
    private lateinit var onTakePicClickListener:(()->Unit)
    private var textWidth = 0f
    private lateinit var linePaint: Paint
    /**
     * Property initializers run after the super call and before the constructor body, so this
     * width is ready when init copies it into linePaint.
     */
    private val lineWidth = DisplayUtils.dip2px(context,4F).toFloat()
    private val lineLengthHorizontal = DisplayUtils.dip2px(context,40F).toFloat()
    private val lineLengthVertical = DisplayUtils.dip2px(context,20F).toFloat()
    /**
     * Fixed 48dp square at the view's top-left corner; unlike the other areas it is not recomputed
     * on resize.
     */
    private val closeRect = Rect(0,0,DisplayUtils.dip2px(context,48F).toInt(),DisplayUtils.dip2px(context,48F).toInt())
    private lateinit var takePicRect: Rect


    constructor(context: Context, tips: String) : super(context) {
        this.tips = tips
        init()
    }

    constructor(context: Context, tips: String, attributeSet: AttributeSet) : super(context,attributeSet) {
        this.tips = tips
        init()
    }

    private fun init() {
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.FILL

        textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        textPaint.style = Paint.Style.FILL
        textPaint.color = Color.parseColor("#FFFFFF")
        textPaint.textSize = DisplayUtils.dip2px(context,18F).toFloat()
        textPaint.typeface = Typeface.DEFAULT_BOLD

        linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        linePaint.style = Paint.Style.FILL_AND_STROKE
        linePaint.color = Color.parseColor("#FFFFFF")
        linePaint.strokeWidth = lineWidth

        textWidth = textPaint.measureText(tips)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Example with w=1920 and h=1080: heightBorder=648, 648*1.6 truncates to 1036,
        // widthBorder=(1920-1036)/2=442, heightTopAndBottom=216, so rect is (442,216,1478,864). If
        // w is under 1.6 times heightBorder, widthBorder goes negative and the frame runs past
        // both sides.
        val heightBorder: Int = (h * 0.60).toInt()
        val widthBorder: Int = (w - (heightBorder * 1.6).toInt()) / 2
        val heightTopAndBottom: Int = (h - heightBorder) / 2
        rect = Rect(widthBorder, heightTopAndBottom , w - widthBorder, h - heightTopAndBottom)

        //area of the take picture button, right of the frame
        val rectLeft = rect.right + DisplayUtils.dip2px(context,15F).toInt()
        // The shutter area is 75dp wide and 80dp tall, centred vertically, and starts 15dp right
        // of the frame.
        val rectTop = h/2 - DisplayUtils.dip2px(context,40F).toInt()
        val rectRight = rect.right + DisplayUtils.dip2px(context,90F).toInt()
        val rectBottom = h/2 + DisplayUtils.dip2px(context,40F).toInt()
        takePicRect = Rect(rectLeft,rectTop,rectRight,rectBottom)

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()
        // The 0xcc alpha gives a mostly opaque black over the whole view.
        canvas.drawColor(Color.parseColor("#cc000000"))

        // CLEAR erases the dim fill inside rect to leave the frame see-through. The mode is reset
        // right after because the same paint draws both bitmaps later.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        canvas.drawRect(rect, paint)
        paint.xfermode = null
        canvas.restore()

        //draw image by bitmap
        val closeBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.icon_photo_close_tpsl)
        canvas.drawBitmap(closeBitmap,null,closeRect,paint)

        val left = rect.left.toFloat()
        val top = rect.top.toFloat()
        val right = rect.right.toFloat()
        val bottom = rect.bottom.toFloat()

        //corner marks: two lines at each of the four corners of the frame
        canvas.drawLine(left, top+lineWidth/2, left + lineLengthHorizontal, top+lineWidth/2, linePaint)
        canvas.drawLine(left+lineWidth/2, top, left + lineWidth/2, top + lineLengthVertical, linePaint)
        canvas.drawLine(left, bottom-lineWidth/2, left + lineLengthHorizontal, bottom-lineWidth/2, linePaint)
        canvas.drawLine(left+lineWidth/2, bottom - lineLengthVertical, left + lineWidth/2, bottom, linePaint)

        canvas.drawLine(right - lineLengthHorizontal, top+lineWidth/2, right, top+lineWidth/2, linePaint)
        canvas.drawLine(right - lineWidth/2, top, right - lineWidth/2, top + lineLengthVertical, linePaint)
        canvas.drawLine(right - lineLengthHorizontal, bottom - lineWidth/2, right, bottom - lineWidth/2, linePaint)
        canvas.drawLine(right - lineWidth/2, bottom - lineLengthVertical, right - lineWidth/2, bottom, linePaint)

        //draw image by bitmap
        val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.icon_take_photo_tpsl)
        canvas.drawBitmap(bitmap,null,takePicRect,paint)

        // The caption is centred horizontally with the width measured in init, and its baseline
        // sits 25dp below the frame.
        canvas.drawText(tips, width / 2-textWidth / 2, (rect.bottom+DisplayUtils.dip2px(context,25F)).toFloat(), textPaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val eventX = event.x.toInt()
        val eventY = event.y.toInt()
        // Only a press reacts. The close area is checked first, so it wins where the two areas
        // overlap.
        when(event.action){
            MotionEvent.ACTION_DOWN->{
                if (withInArea(eventX,eventY,closeRect)){
                    onCloseClickListener()
                }else if (withInArea(eventX,eventY,takePicRect)){
                    onTakePicClickListener()
                }
            }
        }
        return super.onTouchEvent(event)
    }


    private fun withInArea(x: Int, y: Int, rect: Rect): Boolean {
        // All four edges count as inside, unlike Rect.contains, which leaves out the right and
        // bottom edges.
        return x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom
    }

    /**
     * Each call replaces the previous listener; only one is kept per action.
     */
    fun setOnCloseListener(listener: () -> Unit){
        onCloseClickListener = listener
    }
    fun setOnTakePicListener(listener: () -> Unit){
        onTakePicClickListener = listener
    }

}
