/*
 * Shows a two-button prompt with a warning line and a question line above confirm and cancel
 * buttons. Each button forwards its click to a callback the caller supplies. The nested Builder
 * collects the two texts, the two callbacks and which button starts highlighted, and build()
 * passes them to the constructor. initView then fills the views of the layout named by
 * getLayoutResId from those values.
 */
package com.welremex.shdr_sdk.dialog

import android.content.Context
import android.widget.TextView
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BaseDialog

// 提示Dialog
class WarningDialog(
    private val _context: Context,
    private val warningText: String,
    private val questionText: String,
    private val onConfirmListener: () -> Unit,
    private val onCancelListener: () -> Unit,
    private val isConfirmSelected: Boolean
) : BaseDialog(_context) {

    override fun getLayoutResId(): Int {
        return R.layout.layout_warning_dialog_tpsl
    }

    override fun initView() {

        findViewById<TextView>(R.id.tv_warning_tpsl).text = warningText
        findViewById<TextView>(R.id.tv_question_tpsl).text = questionText

        // Exactly one of the two buttons is marked selected and drawn in default_background_tpsl,
        // while the other is drawn in default_blue_color_tpsl. With isConfirmSelected true,
        // confirm is selected and cancel is not; false swaps them.
        findViewById<TextView>(R.id.tv_confirm_tpsl).apply {
            isSelected = isConfirmSelected
            setTextColor(
                if (isConfirmSelected) context.resources.getColor(R.color.default_background_tpsl) else context.resources.getColor(
                    R.color.default_blue_color_tpsl
                )
            )
            // The handler only invokes the callback and does not dismiss the dialog here, so the
            // callback decides what happens to it.
            setOnClickListener {
                onConfirmListener()
            }
        }

        findViewById<TextView>(R.id.tv_cancel_tpsl).apply {
            isSelected = !isConfirmSelected
            setTextColor(
                if (!isConfirmSelected) context.resources.getColor(R.color.default_background_tpsl) else context.resources.getColor(
                    R.color.default_blue_color_tpsl
                )
            )
            setOnClickListener {
                onCancelListener()
            }
        }

    }

    /**
     * Each setter returns the same Builder for chaining. Context, both texts and both listeners
     * are lateinit with no default, so build() throws UninitializedPropertyAccessException unless
     * every one of them was set. isConfirmSelected defaults to true.
     */
    class Builder {

        private lateinit var context: Context
        private lateinit var warningText: String
        private lateinit var questionText: String
        private lateinit var onConfirmListener: () -> Unit
        private lateinit var onCancelListener: () -> Unit
        private var isConfirmSelected: Boolean = true
        private var showConfirm: Boolean = true

        fun setContext(context: Context): Builder {
            this.context = context
            return this
        }

        fun setWarningText(warningText: String): Builder {
            this.warningText = warningText
            return this
        }

        fun setQuestionText(questionText: String): Builder {
            this.questionText = questionText
            return this
        }

        fun setOnConfirmListener(listener: () -> Unit): Builder {
            onConfirmListener = listener
            return this
        }

        fun setOnCancelListener(listener: () -> Unit): Builder {
            onCancelListener = listener
            return this
        }

        fun setIsConfirmSelected(isConfirmSelected: Boolean): Builder {
            this.isConfirmSelected = isConfirmSelected
            return this
        }

        fun build(): WarningDialog {
            return WarningDialog(
                context,
                warningText,
                questionText,
                onConfirmListener,
                onCancelListener,
                isConfirmSelected
            )
        }

    }

}
