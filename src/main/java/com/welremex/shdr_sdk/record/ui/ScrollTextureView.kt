/*
 * Tracks horizontal drags on a TextureView and sends them to an optional listener. The touch logic
 * matches the SurfaceView version: each move reports the x change since the previous event, and up
 * repeats the last change. Return values always come from super, so consumption is decided by
 * TextureView itself. setAllowScroll(false) turns the tracking off without affecting the default
 * touch handling.
 */
package com.welremex.shdr_sdk.record.ui

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.TextureView

class ScrollTextureView : TextureView {

    interface OnScrollListener {
        fun onMove(offset: Float)
        fun onRelease(offset: Float)
    }

    private var lastX = 0f
    private var lastY = 0f
    private var sumX = 0f
    private var onScrollListener: OnScrollListener? = null
    private var allowScroll = true

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (!allowScroll){
            return super.onTouchEvent(event)
        }
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.rawX
                lastY = event.rawY
                // Cleared so that a tap with no movement releases with offset 0.
                sumX = 0f
                Log.d("scroll_surfaceview", "lastX = ${lastX}, lastY = ${lastY}")
            }
            MotionEvent.ACTION_MOVE -> {
                // Change since the previous event, not a running total: from 200, moves to 190 and
                // 185 report -10 and then -5.
                sumX = event.rawX - lastX
                lastX = event.rawX
                lastY = event.rawY
                Log.d("scroll_surfaceview", "sumX = ${sumX}")
                onScrollListener?.onMove(sumX)
            }
            MotionEvent.ACTION_UP -> {
                lastX = 0f
                lastY = 0f
                // lastX and lastY are cleared, but sumX keeps the last change until the next down.
                onScrollListener?.onRelease(sumX)
            }
        }
        return super.onTouchEvent(event)
    }

    fun setAllowScroll(allowScroll: Boolean){
        this.allowScroll = allowScroll
    }

    fun setOnScrollListener(listener: OnScrollListener) {
        this.onScrollListener = listener
    }

}
