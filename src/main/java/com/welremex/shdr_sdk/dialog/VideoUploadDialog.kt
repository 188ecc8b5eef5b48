/*
 * Confirm/cancel dialog that shows a message and has an optional callback for each button. The
 * Builder gathers the context, message and callbacks and passes them to the constructor. Either
 * button closes the dialog before running its callback.
 */
package com.welremex.shdr_sdk.dialog

import android.content.Context
import android.widget.TextView
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BaseDialog
import com.welremex.shdr_sdk.utils.DisplayUtils

class VideoUploadDialog(
    private val _context: Context, private val message: String,
    private val onConfirmListener: (() -> Unit)? = null,
    private val onCancelListener: (() -> Unit)? = null
) :
    BaseDialog(_context) {

    override fun getLayoutResId(): Int {
        return R.layout.layout_video_upload_dialog_tpsl
    }

    override fun initView() {
        val widthPixels = context.resources.displayMetrics.widthPixels
        // The width is the screen width less 28dp on each side. If 28dp converts to 84px, a
        // 1080px-wide screen gives 912px.
        setWidth(widthPixels - DisplayUtils.dip2px(context, 28f) * 2)

        findViewById<TextView>(R.id.tv_message_tpsl).text = message

        findViewById<TextView>(R.id.tv_confirm_tpsl).setOnClickListener {
            // The dialog is dismissed first, so the callback runs after it has closed. A null
            // listener just closes it.
            dismiss()
            onConfirmListener?.invoke()
        }

        findViewById<TextView>(R.id.tv_cancel_tpsl).setOnClickListener {
            dismiss()
            onCancelListener?.invoke()
        }
    }

    /**
     * Replaces the message text, so it can change after initView has filled it from the
     * constructor value.
     */
    fun setMessage(message: String) {
        findViewById<TextView>(R.id.tv_message_tpsl).text = message
    }

    class Builder {
        /**
         * context is lateinit and must be set before build(). The message defaults to an empty
         * string and both listeners default to null.
         */
        private lateinit var context: Context
        private var message: String = ""
        private var onConfirmListener: (() -> Unit)? = null
        private var onCancelListener: (() -> Unit)? = null

        fun setContext(context: Context): Builder {
            this.context = context
            return this
        }

        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        fun setOnConfirmListener(onConfirmListener: () -> Unit): Builder {
            this.onConfirmListener = onConfirmListener
            return this
        }

        fun setOnCancelListener(onCancelListener: () -> Unit): Builder{
            this.onCancelListener = onCancelListener
            return this
        }

        fun build(): VideoUploadDialog {
            return VideoUploadDialog(context, message, onConfirmListener, onCancelListener)
        }
    }

}
