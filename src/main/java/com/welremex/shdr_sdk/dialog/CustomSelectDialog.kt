/*
 * Shows a bottom-anchored action sheet with a message, up to four option rows and a cancel row,
 * and each row calls its own callback when tapped. The Builder gathers optional texts and
 * callbacks and replaces every unset one with an empty string or a no-op lambda. It then hands
 * them to the constructor, whose parameters are all non-null. initView sets up the window and then
 * fills the rows. The middle and bottom rows follow the showMiddle and showBottom flags, while the
 * second middle row and its divider appear only when middle2Text is non-empty.
 */
package com.welremex.shdr_sdk.dialog

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BaseDialog
import com.welremex.shdr_sdk.extensions.showVisibility

class CustomSelectDialog(
    private val _context: Context,
    private val message: String,
    private val topText: String,
    private val middleText: String,
    private val middle2Text: String,
    private val bottomText: String,
    private val cancelText: String,
    private val onTopListener: () -> Unit,
    private val onMiddleListener: () -> Unit,
    private val onMiddle2Listener: () -> Unit,
    private val onBottomListener: () -> Unit,
    private val onCancelListener: () -> Unit,
    private val showMiddle: Boolean,
    private val showBottom: Boolean,
) : BaseDialog(_context) {
    override fun getLayoutResId(): Int {
        return R.layout.layout_custom_select_dialog_tpsl
    }

    override fun initView() {
        // Bottom gravity, full width, wrapped height and the anim_bottom_dialog style are passed
        // to BaseDialog before any row is filled.
        setGravity(android.view.Gravity.BOTTOM)
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        setAnim(R.style.anim_bottom_dialog)
        findViewById<TextView>(R.id.tv_info_tpsl).text = message
        findViewById<TextView>(R.id.tv_top_tpsl).apply {
            text = topText
            setOnClickListener {
                onTopListener.invoke()
            }
        }
        findViewById<TextView>(R.id.tv_middle_tpsl).apply {
            // Only visibility follows the flag; text and listener are still assigned, so a hidden
            // row is already set up if it is later shown.
            showVisibility(showMiddle)
            text = middleText
            setOnClickListener {
                onMiddleListener.invoke()
            }
        }
        findViewById<TextView>(R.id.tv_middle2_tpsl).apply {
            // This row has no flag and TextUtils.isEmpty decides instead. With the Builder's
            // default of "", this row and the divider below stay hidden unless setMiddle2Text
            // received a non-empty value.
            showVisibility(!TextUtils.isEmpty(middle2Text))
            text = middle2Text
            setOnClickListener {
                onMiddle2Listener.invoke()
            }
        }
        findViewById<View>(R.id.divider_middle2_tpsl).apply {
            showVisibility(!TextUtils.isEmpty(middle2Text))
        }
        findViewById<TextView>(R.id.tv_bottom_tpsl).apply {
            // showBottom defaults to false in the Builder, so this row stays hidden unless
            // showBottom(true) is called, even when bottomText is set.
            showVisibility(showBottom)
            text = bottomText
            setOnClickListener {
                onBottomListener.invoke()
            }
        }
        // The cancel row's visibility is never changed here, so it keeps whatever the layout gives
        // it, even with an empty label.
        findViewById<TextView>(R.id.tv_cancel_tpsl).apply {
            text = cancelText
            setOnClickListener {
                onCancelListener.invoke()
            }
        }
    }

    /**
     * Hides the middle row after construction and overrides a showMiddle of true; no method here
     * shows it again.
     */
    fun dismissMiddle() {
        findViewById<TextView>(R.id.tv_middle_tpsl).showVisibility(false)
    }

    class Builder {
        /**
         * Only context is lateinit, so build() throws UninitializedPropertyAccessException if
         * setContext was never called; every other field is nullable and filled in by build().
         */
        private lateinit var context: Context
        private var message: String? = null
        private var topText: String? = null
        private var middleText: String? = null
        private var middle2Text: String? = null
        private var bottomText: String? = null
        private var cancelText: String? = null
        private var onTopListener: (() -> Unit)? = null
        private var onMiddleListener: (() -> Unit)? = null
        private var onMiddle2Listener: (() -> Unit)? = null
        private var onBottomListener: (() -> Unit)? = null
        private var onCancelListener: (() -> Unit)? = null
        /**
         * By default the middle row is shown and the bottom row is hidden.
         */
        private var showMiddle: Boolean = true
        private var showBottom = false


        fun setContext(context: Context): Builder {
            this.context = context
            return this
        }

        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        fun setTopText(leftText: String): Builder {
            this.topText = leftText
            return this
        }

        fun setMiddleText(middleText: String): Builder {
            this.middleText = middleText
            return this
        }

        fun setMiddle2Text(middle2Text: String): Builder {
            this.middle2Text = middle2Text
            return this
        }

        fun setBottomText(bottomText: String): Builder {
            this.bottomText = bottomText
            return this
        }

        fun setCancelText(rightText: String): Builder {
            this.cancelText = rightText
            return this
        }

        fun setOnTopListener(listener: () -> Unit): Builder {
            this.onTopListener = listener
            return this
        }

        fun setOnMiddleListener(listener: () -> Unit): Builder {
            this.onMiddleListener = listener
            return this
        }

        fun setOnMiddle2Listener(listener: () -> Unit): Builder {
            this.onMiddle2Listener = listener
            return this
        }

        fun setOnBottomListener(listener: () -> Unit): Builder {
            this.onBottomListener = listener
            return this
        }

        fun setOnCancelListener(listener: () -> Unit): Builder {
            this.onCancelListener = listener
            return this
        }

        fun showMiddle(showMiddle: Boolean): Builder {
            this.showMiddle = showMiddle
            return this
        }

        fun showBottom(showBottom: Boolean): Builder {
            this.showBottom = showBottom
            return this
        }

        /**
         * Each null field is replaced in place with "" or an empty lambda, so the !! casts below
         * cannot throw. For example, if only setContext, setMessage and setTopText were called,
         * the dialog gets empty middle, bottom and cancel labels and no-op lambdas for all five
         * callbacks. Its top row then shows text, but no tap does anything.
         */
        fun build() = run {
            if (message == null) {
                message = ""
            }
            if (topText == null) {
                topText = ""
            }
            if (middleText == null) {
                middleText = ""
            }
            if (middle2Text == null) {
                middle2Text = ""
            }
            if (bottomText == null) {
                bottomText = ""
            }
            if (cancelText == null) {
                cancelText = ""
            }
            if (onTopListener == null) {
                onTopListener = {}
            }
            if (onMiddleListener == null) {
                onMiddleListener = {}
            }
            if (onMiddle2Listener == null) {
                onMiddle2Listener = {}
            }
            if (onBottomListener == null) {
                onBottomListener = {}
            }
            if (onCancelListener == null) {
                onCancelListener = {}
            }
            CustomSelectDialog(
                context,
                message!!,
                topText!!,
                middleText!!,
                middle2Text!!,
                bottomText!!,
                cancelText!!,
                onTopListener!!,
                onMiddleListener!!,
                onMiddle2Listener!!,
                onBottomListener!!,
                onCancelListener!!,
                showMiddle,
                showBottom
            )
        }
    }
}
