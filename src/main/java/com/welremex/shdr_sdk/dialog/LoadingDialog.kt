/*
 * Shows a loading dialog whose only content is a tips text. The Builder needs both context and
 * tips set, since both are lateinit and build() otherwise throws
 * UninitializedPropertyAccessException.
 */
package com.welremex.shdr_sdk.dialog

import android.content.Context
import android.widget.TextView
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BaseDialog

class LoadingDialog(
    private val _context: Context,
    private val tips: String
) : BaseDialog(_context) {
    override fun getLayoutResId(): Int {
        return R.layout.layout_loading_dialog_tpsl
    }

    override fun initView() {
        // The safe call silently skips setting the text when the layout has no tv_tips_tpsl view.
        findViewById<TextView?>(R.id.tv_tips_tpsl)?.apply {
            text = tips
        }
    }

    class Builder {
        private lateinit var context: Context
        private lateinit var tips: String

        fun setContext(context: Context): Builder {
            this.context = context
            return this
        }

        fun setTips(tips: String): Builder {
            this.tips = tips
            return this
        }

        fun build() = LoadingDialog(context, tips)
    }
}
