/*
 * Draws a translucent dark overlay with a transparent oval cut out at its top edge. The oval is
 * sized from the screen height so it fits between the text above and below it.
 */
package com.welremex.shdr_sdk.faceverify.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.welremex.shdr_sdk.utils.DisplayUtils

class FaceVerifyMaskView : View {

    private var screenHeight: Int = 0
    private var screenWidth: Int = 0
    //椭圆镂空区域的尺寸
    private var ovalHeight: Int = 0//314 428
    private var ovalWidth: Int = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val backGroundCorlor = Color.parseColor("#cc000000")
    private val bounds = RectF()
    private val clipPath = Path()

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init(context)
    }

    private fun init(context: Context) {
        screenHeight = DisplayUtils.getScreenHeight(context)
        screenWidth = DisplayUtils.getScreenWidth(context)
        val topConstraint = DisplayUtils.dip2px(context, 84f)//距离上方文本的距离
        val bottomConstraint = DisplayUtils.dip2px(context, 198f) // 距离底部文本提示的距离
        //依据屏幕高度计算椭圆高度
        ovalHeight = screenHeight * 428 / 812
        //保证高度在上下文本中间显示
        if (screenHeight - ovalHeight - topConstraint < bottomConstraint) ovalHeight = screenHeight - topConstraint - bottomConstraint
        // Width keeps a 314:428 shape. Example: a 2340 px screen gives 2340*428/812 = 1233 px of
        // height. At 3x density this is uncapped, because 2340-1233-252 = 855 ≥ 594. Width is then
        // 1233*314/428 = 904 px with integer division.
        ovalWidth = ovalHeight * 314 / 428
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        bounds.set(0f, 0f, this.width.toFloat(), this.height.toFloat())
        // Centered against the screen width, not the view width, with its top at the view's top
        // edge.
        val offset = (screenWidth - ovalWidth) / 2
        clipPath.addOval(offset.toFloat(), 0f, (offset + ovalWidth).toFloat(), ovalHeight.toFloat(), Path.Direction.CW)
    }

    override fun onDraw(canvas: Canvas) {
        // An offscreen layer confines the SRC clear to this view's pixels: the dark fill goes down
        // first, then the area inside the oval clip is cleared before compositing back.
        val saveCount = canvas.saveLayer(bounds, paint)
        canvas.drawColor(backGroundCorlor)
        canvas.clipPath(clipPath)
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC)
        //恢复
        canvas.restoreToCount(saveCount)
    }

    /**
     * Fixed at construction; it does not follow later size changes.
     */
    fun getOvalHeight(): Int {
        return ovalHeight
    }
}
