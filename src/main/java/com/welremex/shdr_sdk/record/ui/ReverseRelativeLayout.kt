/*
 * Mirrors every child horizontally by flipping the canvas before the children draw. setAllReverse
 * locks the mirroring mode, and after that only setAllReverse can change it.
 */
package com.welremex.shdr_sdk.record.ui

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.RelativeLayout

class ReverseRelativeLayout : RelativeLayout {

    private var allReverse = false
    private var isReverse = false


    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    fun setAllReverse(frontCamera: Boolean, needInvalidate: Boolean = false) {
        // Stays true for the life of the view, so later setReverse calls are ignored. Without
        // needInvalidate, the change shows only on the next redraw.
        allReverse = true
        isReverse = frontCamera
        if (needInvalidate) {
            invalidate()
        }
    }

    fun setReverse(isReverse: Boolean) {
        if (allReverse) {
            return
        }
        this.isReverse = isReverse
        this.invalidate()
    }


    override fun dispatchDraw(canvas: Canvas?) {
        // Mirror the children horizontally around the view's center
        if (isReverse) {
            canvas?.scale(-1f, 1f, width / 2f, height / 2f)
        }
        super.dispatchDraw(canvas)

    }
}
