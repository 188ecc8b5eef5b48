/*
 * Draws one horizontal rounded bar whose center x follows a movable offset, serving as a sliding
 * tab underline. Its size and color come from styled attributes at construction, with fallbacks
 * when unset. Callers either set the offset directly, which redraws at once, or animate between
 * two offsets, where each animation frame goes through that same setter.
 */
package com.welremex.shdr_sdk.main.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.welremex.shdr_sdk.R

class IndicatorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var indicatorWidth = 120F
    private var indicatorHeight = 18F
    private var indicatorColor = Color.parseColor("#1FC3F9")
    private lateinit var paint: Paint
    /**
     * Horizontal center of the bar in pixels; at 0 the bar sits centered on the left edge until a
     * caller sets it.
     */
    private var offset = 0F

    init {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.IndicatorView)
        indicatorWidth = typedArray.getDimension(R.styleable.IndicatorView_width, 120F)
        indicatorHeight = typedArray.getDimension(R.styleable.IndicatorView_height, 18F)
        indicatorColor = typedArray.getColor(R.styleable.IndicatorView_color, Color.parseColor("#1FC3F9"))
        typedArray.recycle()

        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.color = indicatorColor
        // A round cap extends the stroke half its width past each end, so the default bar spans
        // 120 + 18 = 138 px and is 18 px tall.
        paint.strokeWidth = indicatorHeight
        paint.strokeCap = Paint.Cap.ROUND
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The bar is centered vertically and runs from offset - width/2 to offset + width/2;
        // offset 150 with width 120 draws from 90 to 210.
        canvas?.drawLine(offset - indicatorWidth / 2, height/ 2F,
            offset + indicatorWidth / 2, height / 2F, paint)
    }

    fun setOffset(offset: Float) {
        this.offset = offset
        invalidate()
    }

    /**
     * Runs for 300 ms with ease-in-out, passing each frame's value to setOffset so every frame
     * redraws.
     */
    fun setAnimation(startOffset: Float, endOffset: Float) {
        val valueAnimator = ValueAnimator.ofFloat(startOffset, endOffset).apply {
            duration = 300
            repeatCount = 0
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener {
                val currentValue: Float = it.animatedValue as Float
                setOffset(currentValue)
            }
        }
        valueAnimator.start()
    }
}
