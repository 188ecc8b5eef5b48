/*
 * Shows a bottom-anchored picture source dialog with two options, each wired to a callback from
 * the caller. The middle text view runs the take-picture listener and the bottom one runs the
 * system-picture listener. The nested Builder collects a context and both callbacks and hands them
 * to the constructor.
 */
package com.welremex.shdr_sdk.dialog

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BaseDialog
import com.welremex.shdr_sdk.utils.DisplayUtils

class PictureSelectDialog(private val _context: Context, private val onTakePicListener: () -> Unit, private val onSystemPicListener: () -> Unit) :
    BaseDialog(_context) {

    override fun getLayoutResId(): Int {
        return R.layout.layout_picture_select_dialog_tpsl
    }

    override fun initView() {
        // The width is the screen width less 20dp. The dialog sits at the bottom, gets a 10dp
        // value passed to setY, and uses the bottom-dialog animation.
        setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        val widthPixels = context.resources.displayMetrics.widthPixels
        setWidth(widthPixels - DisplayUtils.dip2px(context, 20f))
        setY(DisplayUtils.dip2px(context, 10f))
        setAnim(R.style.anim_bottom_dialog)

        // Neither click handler dismisses the dialog, so it stays open unless the callback closes
        // it.
        findViewById<TextView>(R.id.tv_picture_select_dialog_middle_tpsl).setOnClickListener {
            onTakePicListener()
        }

        findViewById<TextView>(R.id.tv_picture_select_dialog_bottom_tpsl).setOnClickListener {
            onSystemPicListener()
        }
    }

    /**
     * All three fields are lateinit, so build() throws UninitializedPropertyAccessException unless
     * every setter has been called first.
     */
    class Builder {
        private lateinit var context: Context
        private lateinit var onTakePicListener: () -> Unit
        private lateinit var onSystemPicListener: () -> Unit

        fun setContext(context: Context): Builder {
            this.context = context
            return this
        }

        fun setOnTakePicListener(onTakePicListener: () -> Unit): Builder {
            this.onTakePicListener = onTakePicListener
            return this
        }

        fun setOnSystemPicListener(onSystemPicListener: () -> Unit): Builder {
            this.onSystemPicListener = onSystemPicListener
            return this
        }

        fun build(): PictureSelectDialog {
            return PictureSelectDialog(context, onTakePicListener, onSystemPicListener)
        }
    }

}
