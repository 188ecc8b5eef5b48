/*
 * Bottom-anchored dialog that offers an agent face or SMS identity verification, showing each
 * option only as its flag allows. It supplies its layout resource. In initView it sets gravity,
 * full width, wrap-content height and the bottom animation, then wires the greeting text and the
 * two option views. A click on either option dismisses the dialog and then invokes that option's
 * callback, if one was given. The nested Builder collects the same values with the same defaults
 * and passes them to the constructor in order.
 */
package com.welremex.shdr_sdk.dialog

import android.content.Context
import android.text.Html
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BaseDialog
import com.welremex.shdr_sdk.extensions.showVisibility

class AgentIdentityVerifyDialog(
    private val _context: Context,
    private val agentName: String? = null,
    private val faceVerifyAvailable: Boolean = true,
    private val smsVerifyAvailable: Boolean = true,
    private val onFaceVerifyListener: (() -> Unit)? = null,
    private val onSmsVerifyListener: (() -> Unit)? = null
) : BaseDialog(_context) {

    override fun getLayoutResId(): Int {
        return R.layout.layout_agent_identity_verify_dialog_tpsl
    }

    override fun initView() {
        setGravity(Gravity.BOTTOM)
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        setAnim(R.style.anim_bottom_dialog)
        initWidget()
    }

    private fun initWidget() {

        // The agent name goes inside a font tag and is parsed as HTML; a null name becomes an
        // empty string.
        findViewById<TextView>(R.id.tv_identity_verify_hint_tpsl).text = Html.fromHtml("<font color='#000000'>${agentName.orEmpty()}</font> 您好，请选择您的身份认证方式")

        findViewById<TextView>(R.id.tv_face_verify_tpsl).apply {
            // Visibility follows faceVerifyAvailable through the showVisibility extension; the SMS
            // option below does the same with its own flag.
            showVisibility(faceVerifyAvailable)
            setOnClickListener {
                // The dialog is dismissed before the callback runs, on every click.
                dismiss()
                onFaceVerifyListener?.invoke()
            }
        }

        findViewById<TextView>(R.id.tv_sms_verify_tpsl).apply {
            showVisibility(smsVerifyAvailable)
            setOnClickListener {
                dismiss()
                onSmsVerifyListener?.invoke()
            }
        }

    }

    class Builder {

        /**
         * lateinit, so build() throws UninitializedPropertyAccessException unless setContext was
         * called first.
         */
        private lateinit var context: Context

        private var agentName: String? = null

        /**
         * Both options default to shown, the same as the constructor defaults.
         */
        private var faceVerifyAvailable: Boolean = true
        private var smsVerifyAvailable: Boolean = true

        private var onFaceVerifyListener: (() -> Unit)? = null
        private var onSmsVerifyListener: (() -> Unit)? = null

        fun setContext(context: Context): Builder {
            this.context = context
            return this
        }

        fun setAgentName(agentName: String?): Builder {
            this.agentName = agentName
            return this
        }

        fun faceVerifyAvailable(available: Boolean): Builder {
            this.faceVerifyAvailable = available
            return this
        }

        fun smsVerifyAvailable(available: Boolean): Builder {
            this.smsVerifyAvailable = available
            return this
        }

        fun setOnFaceVerifyListener(listener: () -> Unit): Builder {
            this.onFaceVerifyListener = listener
            return this
        }

        fun setOnSmsVerifyListener(listener: () -> Unit): Builder {
            this.onSmsVerifyListener = listener
            return this
        }

        /**
         * A listener that was never set stays null, so clicking that option only dismisses the
         * dialog.
         */
        fun build(): AgentIdentityVerifyDialog {
            return AgentIdentityVerifyDialog(
                context,
                agentName,
                faceVerifyAvailable,
                smsVerifyAvailable,
                onFaceVerifyListener,
                onSmsVerifyListener
            )
        }

    }
}
