/*
 * Tracks horizontal finger movement on a SurfaceView and passes it to an optional listener. A down
 * event stores the raw x and clears the offset. Each move reports the change since the previous
 * event, not since the down. Up reports the last move's change. The result of onTouchEvent always
 * comes from super, so this tracking never changes which events the view consumes, and
 * setAllowScroll(false) skips the tracking entirely.
 */
package com.welremex.shdr_sdk.record.ui

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.SurfaceView

class ScrollSurfaceView : SurfaceView {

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
                sumX = 0f
                Log.d("scroll_surfaceview", "lastX = ${lastX}, lastY = ${lastY}")
            }
            MotionEvent.ACTION_MOVE -> {
                // Per-event change in x: down at 100, then moves to 110 and 125, give onMove(10)
                // and onMove(15), and the up reports 15. An up with no move reports 0.
                sumX = event.rawX - lastX
                lastX = event.rawX
                lastY = event.rawY
                Log.d("scroll_surfaceview", "sumX = ${sumX}")
                onScrollListener?.onMove(sumX)
            }
            MotionEvent.ACTION_UP -> {
                lastX = 0f
                lastY = 0f
                onScrollListener?.onRelease(sumX)
            }
        }
        // Moves arrive only if super consumes the down, which for a plain View depends on it being
        // clickable.
        return super.onTouchEvent(event)
    }

    fun setAllowScroll(allowScroll: Boolean){
        this.allowScroll = allowScroll
    }

    fun setOnScrollListener(listener: OnScrollListener) {
        this.onScrollListener = listener
    }
}
