/*
 * Warning dialog with a caller-supplied message and a single confirm button whose label and click
 * callback also come from the caller. initView fills the message, marks the confirm view selected,
 * and sets its text, color and click handler. Builder needs setContext, setMessage and
 * setOnConfirmListener before build, since those fields are lateinit, while confirmText has a
 * default.
 */
package com.welremex.shdr_sdk.dialog

import android.content.Context
import android.widget.TextView
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BaseDialog

class BackHomeWarningDialog(
    private val _context: Context,
    private val message: String,
    private val confirmText: String,
    private val onConfirmListener: () -> Unit
) : BaseDialog(_context) {

    override fun getLayoutResId(): Int {
        return R.layout.layout_warning_back_record_tpsl
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_warning_tpsl).text = message
        findViewById<TextView>(R.id.tv_confirm_tpsl).apply {
            isSelected = true
            text = confirmText
            setTextColor(context.resources.getColor(R.color.default_background_tpsl))
            // Clicking confirm only runs the callback; nothing here dismisses the dialog, so the
            // callback or its caller must close it.
            setOnClickListener {
                onConfirmListener()
            }
        }

    }

    class Builder {

        private lateinit var context: Context
        private lateinit var message: String
        /**
         * Label used when setConfirmText is never called.
         */
        private var confirmText = "重新录制"
        /**
         * Unlike the optional listeners in the other dialog, this callback is required; build()
         * throws if it was not set.
         */
        private lateinit var onConfirmListener: () -> Unit

        fun setContext(context: Context): Builder {
            this.context = context
            return this
        }

        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        fun setOnConfirmListener(listener: () -> Unit): Builder {
            this.onConfirmListener = listener
            return this
        }

        fun setConfirmText(confirmText: String): Builder {
            this.confirmText = confirmText
            return this
        }

        fun build(): BackHomeWarningDialog {
            return BackHomeWarningDialog(
                context,
                message,
                confirmText,
                onConfirmListener
            )
        }

    }

}
