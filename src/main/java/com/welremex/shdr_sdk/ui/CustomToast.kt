/*
 * Builds a Toast whose view is inflated from a layout resource, with the given text placed in that
 * layout's tv_content_tpsl TextView. The nested Builder collects settings through chained setters
 * and hands them all to the constructor, where inflation, padding, duration and placement happen
 * in one pass. Any padding side left unset falls back to 13dp.
 */
package com.welremex.shdr_sdk.ui

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.utils.DisplayUtils

class CustomToast(context: Context,
                  layoutResId: Int,
                  toastText: String,
                  showDuration: Int,
                  layoutGravity: Int,
                  offsetX: Int,
                  offsetY: Int,
                  leftPadding: Int? = null,
                  rightPadding: Int? = null,
                  topPadding: Int? = null,
                  bottomPadding: Int? = null) : Toast(context) {

    init {
        // Inflated with no parent, so the root's layout_ attributes from the resource are not
        // applied; the result becomes the toast's custom view.
        val toastView: View = LayoutInflater.from(context).inflate(layoutResId, null)
        this.view = toastView
        // Any layout passed through layoutResId must contain a TextView with id tv_content_tpsl,
        // or the lookup yields null and setting its text fails.
        val tvContent = toastView.findViewById<TextView>(R.id.tv_content_tpsl)
        tvContent.text = toastText

        // 设置padding
        val pl = leftPadding ?: DisplayUtils.dip2px(context, 13.00f)
        val pr = rightPadding ?: DisplayUtils.dip2px(context, 13.00f)
        val pt = topPadding ?: DisplayUtils.dip2px(context, 13.00f)
        val pb = bottomPadding ?: DisplayUtils.dip2px(context, 13.00f)
        tvContent.setPadding(pl, pt, pr, pb)

        // 设置位置
        this.duration = showDuration
        // Offsets are measured from the position chosen by layoutGravity; the Builder defaults to
        // Gravity.CENTER with zero offsets.
        this.setGravity(layoutGravity, offsetX, offsetY)
    }

    /**
     * Every setter returns the same Builder so calls chain; padding fields stay null unless set,
     * which lets the constructor apply its 13dp default.
     */
    class Builder {
        private lateinit var context: Context
        private var layoutResId: Int = R.layout.layout_custom_toast_tpsl
        private lateinit var toastText: String // 必须设置，不可为空
        /**
         * 0 equals Toast.LENGTH_SHORT; setDuration stores whatever value it is given.
         */
        private var duration: Int = 0
        private var gravity: Int  = Gravity.CENTER
        private var offsetX: Int = 0
        private var offsetY: Int = 0
        private var paddingLeft: Int? = null
        private var paddingRight: Int? = null
        private var paddingTop: Int? = null
        private var paddingBottom: Int? = null

        fun setContext(context: Context) : Builder {
            this.context = context
            return this
        }

        fun setLayoutResId(layoutResId: Int) : Builder {
            this.layoutResId = layoutResId
            return this
        }

        fun setToastText(toastText: String) : Builder {
            this.toastText = toastText
            return this
        }

        fun setDuration(duration: Int) : Builder {
            this.duration = duration
            return this
        }

        fun setGravity(gravity: Int) : Builder {
            this.gravity = gravity
            return this
        }

        fun setOffsetX(offsetX: Int) : Builder {
            this.offsetX = offsetX
            return this
        }

        fun setOffsetY(offsetY: Int) : Builder {
            this.offsetY = offsetY
            return this
        }

        fun setPaddingLeft(paddingLeft: Int) : Builder {
            this.paddingLeft = paddingLeft
            return this
        }

        fun setPaddingRight(paddingRight: Int) : Builder {
            this.paddingRight = paddingRight
            return this
        }

        fun setPaddingTop(paddingTop: Int) : Builder {
            this.paddingTop = paddingTop
            return this
        }

        fun setPaddingBottom(paddingBottom: Int) : Builder {
            this.paddingBottom = paddingBottom
            return this
        }

        /**
         * setContext and setToastText must be called first, since reading either lateinit field
         * unset throws UninitializedPropertyAccessException; each call builds a new toast from the
         * current settings.
         */
        fun build() : CustomToast {
            return CustomToast(context, layoutResId, toastText, duration, gravity, offsetX, offsetY,
                    paddingLeft, paddingRight, paddingTop, paddingBottom)
        }
    }
}
