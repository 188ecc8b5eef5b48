/*
 * Builds a two-button confirmation dialog with a message, a confirm action and an optional cancel
 * action. The nested Builder collects settings through chained setters and passes them to the
 * constructor. The constructor keeps them until BaseDialog uses getLayoutResId and initView to
 * fill the views. When showCancel is false, the cancel button and its divider are both hidden, so
 * only the confirm button remains.
 */
package com.welremex.shdr_sdk.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BaseDialog
import com.welremex.shdr_sdk.extensions.showVisibility

/**
 * Both listeners are nullable, and a null one makes its button's click do nothing because of the
 * safe call in initView.
 */
class BaseSelectDialog(
    private val _context: Context,
    private val message: String,
    private val onConfirmListener: (() -> Unit)?,
    private val onCancelListener: (() -> Unit)?,
    private val confirmText: String = "确定",
    private val cancelText: String = "取消",
    private val showCancel: Boolean = true,
) : BaseDialog(_context) {
    override fun getLayoutResId(): Int {
        return R.layout.layout_invite_record_dialog_tpsl
    }

    override fun initView() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        findViewById<TextView>(R.id.tv_info_tpsl).text = message
        findViewById<TextView>(R.id.tv_confirm_tpsl).apply {
            text = confirmText
            setOnClickListener {
                // The handler only runs the callback; nothing here dismisses the dialog, so
                // closing it is up to the code passed in.
                onConfirmListener?.invoke()
            }
        }
        if (showCancel) {
            findViewById<TextView>(R.id.tv_cancel_tpsl).apply {
                text = cancelText
                setOnClickListener {
                    onCancelListener?.invoke()
                }
            }
        } else {
            // The divider is hidden with the cancel button so that no separator is left beside the
            // lone confirm button.
            findViewById<TextView>(R.id.tv_cancel_tpsl).showVisibility(false)
            findViewById<View>(R.id.divider_tpsl).showVisibility(false)
        }
    }

    class Builder {
        /**
         * Context and message are lateinit with no default, so build() throws
         * UninitializedPropertyAccessException unless setContext and setMessage were called first;
         * the fields below fall back to their defaults.
         */
        private lateinit var context: Context
        private lateinit var message: String
        private var confirmText = "确定"
        private var cancelText = "取消"
        private var onConfirmListener: (() -> Unit)? = null
        private var onCancelListener: (() -> Unit)? = null
        private var showCancel = true

        fun setContext(context: Context): Builder {
            this.context = context
            return this
        }

        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        fun setConfirmText(confirmText: String): Builder {
            this.confirmText = confirmText
            return this
        }

        fun setCancelText(cancelText: String): Builder {
            this.cancelText = cancelText
            return this
        }

        fun setOnConfirmListener(onConfirmListener: () -> Unit): Builder {
            this.onConfirmListener = onConfirmListener
            return this
        }

        fun setOnCancelListener(onCancelListener: () -> Unit): Builder {
            this.onCancelListener = onCancelListener
            return this
        }

        fun showCancel(showCancel: Boolean): Builder {
            this.showCancel = showCancel
            return this
        }

        fun build() = BaseSelectDialog(
            context,
            message,
            onConfirmListener,
            onCancelListener,
            confirmText,
            cancelText,
            showCancel
        )
    }
}
