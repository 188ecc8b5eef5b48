/*
 * A RelativeLayout that turns horizontal finger drags into offset callbacks for a listener.
 * dispatchTouchEvent records the raw down point of every gesture before any child sees it.
 * onInterceptTouchEvent compares later moves against that point and takes the gesture away from
 * the children once it travels more than 10px sideways. onTouchEvent then reports each move's x
 * delta through onMove and the last delta through onRelease. All positions are raw screen
 * coordinates.
 */
package com.welremex.shdr_sdk.rtc.ui

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.widget.RelativeLayout
import kotlin.math.abs

class ScrollRelativeLayout:RelativeLayout {


    /**
     * 上一个x方向的坐标
     */
    private var mLastX = 0f
    /**
     * 上一个y方向的坐标
     */
    private var mLastY = 0f

    /**
     * Last raw x seen. It is set on down and advanced on every handled move, so each move's delta
     * is measured from the previous event, not from the down point.
     */
    private var lastX = 0f

    private var lastY = 0f

    private var sumX = 0f

    /**
     * When false, onTouchEvent still returns true, so the gesture stays consumed, but no callbacks
     * fire and lastX/lastY are not updated.
     */
    private var allowScroll = true


    private var onScrollListener: OnScrollListener? = null


    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)


    /**
     * The down point is stored here because onTouchEvent's own ACTION_DOWN branch runs only when
     * no child consumes the down event.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        when(event?.action) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.rawX
                lastY = event.rawY
                sumX = 0f
                Log.d("scroll_surfaceview", "dispatchTouchEvent: lastX = $lastX, lastY = $lastY")
            }
        }

        return super.dispatchTouchEvent(event)
    }


    // Intercepts the gesture once the horizontal move since the down point exceeds 10px
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        var intercept = false
        when(ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                intercept = false
            }
            MotionEvent.ACTION_MOVE -> {
                // Example: down at rawX 100, then a move to 111 gives 11 > 10 and intercepts. A
                // move to 110 does not. After interception, later moves go to this view's
                // onTouchEvent.
                intercept = abs(ev.rawX - lastX) > 10
            }
            MotionEvent.ACTION_UP -> {
                intercept = false
            }
        }
        // Updated on every event with the latest x; the 10px test above compares with the down
        // point recorded in dispatchTouchEvent. A null event resets this to 0.
        mLastX = ev?.rawX ?: 0f
        return intercept
    }


    override fun onTouchEvent(event: MotionEvent?): Boolean {

        if (allowScroll) {
            when(event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    lastX = event.rawX
                    lastY = event.rawY
                    sumX = 0F
                    Log.d("scroll_surfaceview", "onTouchEvent lastX = $lastX, lastY = $lastY")
                }
                MotionEvent.ACTION_MOVE -> {
                    // Example: lastX 120 and rawX 135 give moveX 15, so onMove(15) is called and
                    // lastX becomes 135.
                    val moveX = event.rawX - lastX
                    val moveY = event.rawY - lastY
                    sumX = moveX
                    lastX = event.rawX
                    lastY = event.rawY
                    Log.d("scroll_surfaceview", "onTouchEvent action_move: sumX = $sumX")
                    onScrollListener?.onMove(sumX)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // Zeroed so a later gesture measures from its own down point, which both
                    // handlers set.
                    lastX = 0f
                    lastY = 0f
                    Log.d("scroll_surfaceview", "onTouchEvent action_up: sumX = $sumX")
                    // Receives only the last move's delta. A cancelled gesture also gets onRelease.
                    onScrollListener?.onRelease(sumX)
                }
            }

        }
        // Always true, so this view keeps receiving the rest of any gesture whose down event
        // reaches it.
        return true
    }

    fun setAllowScroll(allowScroll: Boolean) {
        this.allowScroll = allowScroll
    }

    fun setOnScrollListener(listener: OnScrollListener) {
        onScrollListener = listener
    }


    interface OnScrollListener {
        fun onMove(offset: Float)
        fun onRelease(offset: Float)
    }
}
