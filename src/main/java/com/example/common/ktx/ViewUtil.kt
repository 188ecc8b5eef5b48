/*
 * Null-tolerant visibility helpers: a null view counts as not visible, and the setters do nothing
 * with it.
 */
package com.example.common.ktx

import android.view.View

object ViewUtil {
    fun isVisible(view: View?): Boolean = view?.visibility == View.VISIBLE

    fun setVisible(view: View?) {
        view?.visibility = View.VISIBLE
    }

    fun setGone(view: View?) {
        view?.visibility = View.GONE
    }
}
