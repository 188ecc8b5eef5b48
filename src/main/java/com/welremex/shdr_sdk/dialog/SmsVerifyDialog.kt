/*
 * Bottom sheet that asks for an SMS verification code: it shows which number the code went to,
 * runs a 60-second resend countdown on the main thread, and forwards each entered code to the
 * caller. It does not check codes itself. VerificationCodeLayout calls onVerify, the caller checks
 * the code and then calls onVerifySuccess or onVerifyFail. onShow must run before onVerifySuccess
 * because it creates the countdown runnable, and onDismiss cancels every pending callback on the
 * handler.
 */
package com.welremex.shdr_sdk.dialog

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BaseDialog
import com.welremex.shdr_sdk.detail.ui.VerificationCodeLayout
import com.welremex.shdr_sdk.extensions.showVisibility
import com.welremex.shdr_sdk.ui.CustomToast
import com.welremex.shdr_sdk.utils.DisplayUtils

class SmsVerifyDialog(
    private val _context: Context,
    private val phoneNum: String? = null,
    private val onVerifyListener: ((String) -> Unit)? = null,
    private val onResendSmsListener: (() -> Unit)? = null,
    private val onVerifySuccListener: (() -> Unit)? = null
) : BaseDialog(_context),
    VerificationCodeLayout.OnVerificationListener {
    /**
     * Uses the main looper so the countdown and the delayed dismiss touch views on the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Seconds left. It is reset to 60 on each start and decremented once per second by
     * countDownRunnable.
     */
    private var countDown = 60
    private lateinit var countDownRunnable: Runnable

    override fun getLayoutResId(): Int {
        return R.layout.layout_sms_verify_dialog_tpsl
    }

    override fun initView() {
        setWidth(WindowManager.LayoutParams.MATCH_PARENT)
        setHeight(DisplayUtils.dip2px(context, 260f))
        setGravity(Gravity.BOTTOM)
        setAnim(R.style.anim_bottom_dialog)

        initWidget()
    }

    private fun initWidget() {
        val tvSendSms = findViewById<TextView>(R.id.tv_send_sms_tpsl)
        // Only the last four characters of phoneNum are shown. A null number leaves that part
        // blank, and a number shorter than four characters is shown whole.
        tvSendSms.text = "验证码已发送至尾号${phoneNum?.takeLast(4) ?: ""}的手机号码，请注意查收"
        // Posted so the code layout has been measured first. The left padding is half the leftover
        // screen width, e.g. a 1080px screen and a 720px code row give 180px, which lines the text
        // up with the row's left edge when that row is centred.
        tvSendSms.post {
            val linearLayout = findViewById<VerificationCodeLayout>(R.id.vl_codes_tpsl)
            val rightMargin = (tvSendSms.context.resources.displayMetrics.widthPixels - linearLayout.width) / 2
            tvSendSms.setPadding(rightMargin, 0, 0, 0)
        }
        findViewById<VerificationCodeLayout>(R.id.vl_codes_tpsl).setOnVerifyListener(this)
        // Resend restarts the countdown, reopens the keyboard and clears typed digits before
        // asking the caller to send a new SMS.
        findViewById<TextView>(R.id.tv_resend_sms_tpsl).setOnClickListener {
            onShow()
            onResendSmsListener?.invoke()
        }
    }

    /**
     * Hides the resend link and shows the countdown. The label starts at 59S while countDown is
     * 60, and the first tick decrements to 59 and writes 59S again.
     */
    private fun resetCountDown() {
        countDown = 60
        val tvResendSms = findViewById<TextView>(R.id.tv_resend_sms_tpsl)
        tvResendSms.showVisibility(false)
        val tvCountDown = findViewById<TextView>(R.id.tv_count_down_tpsl)
        tvCountDown.showVisibility()
        tvCountDown.text = "59S"
    }

    private fun startCountDown() {
        resetCountDown()
        // Each tick decrements the value and reposts itself. Once countDown is 1, the next tick
        // swaps the views back without reposting. Starting from 60, the value reaches 1 after 59
        // ticks and the swap happens on the 60th, about 60 seconds after start.
        countDownRunnable = object : Runnable {
            override fun run() {
                if (countDown == 1) {
                    val tvResendSms = findViewById<TextView>(R.id.tv_resend_sms_tpsl)
                    tvResendSms.showVisibility()
                    val tvCountDown = findViewById<TextView>(R.id.tv_count_down_tpsl)
                    tvCountDown.showVisibility(false)
                } else {
                    countDown--
                    findViewById<TextView>(R.id.tv_count_down_tpsl).text = "${countDown}S"
                    mainHandler.postDelayed(this, 1000)
                }
            }
        }
        mainHandler.postDelayed(countDownRunnable, 1000)
    }

    fun requestFocus() {
        findViewById<VerificationCodeLayout>(R.id.vl_codes_tpsl).editTextRequestFocus()
    }

    fun onShow() {
        Log.d("sms_verify", "sms verify onShow")
        startCountDown()
        findViewById<VerificationCodeLayout>(R.id.vl_codes_tpsl).showSoftInput()
        findViewById<VerificationCodeLayout>(R.id.vl_codes_tpsl).clear()
    }

    /**
     * removeCallbacksAndMessages(null) drops both the countdown and any success dismiss still
     * queued on this handler.
     */
    fun onDismiss() {
        Log.d("sms_verify", "sms verify onDismiss")
        findViewById<VerificationCodeLayout>(R.id.vl_codes_tpsl).hideSoftInput()
        mainHandler.removeCallbacksAndMessages(null)
    }

    fun onVerifySuccess() {
        // This reads the lateinit countDownRunnable, so onShow must have run first. The 1-second
        // delay lets the success toast show before the dialog closes and the success listener
        // runs.
        mainHandler.removeCallbacks(countDownRunnable)
        CustomToast.Builder()
            .setContext(context)
            .setToastText("验证成功")
            .setPaddingLeft(DisplayUtils.dip2px(context, 26f))
            .setPaddingRight(DisplayUtils.dip2px(context, 26f))
            .build()
            .show()
        mainHandler.postDelayed({
            dismiss()
            onVerifySuccListener?.invoke()
        }, 1000)
    }

    fun onVerifyFail() {
        // Lets the code layout react to the wrong code and shows an error toast, while the
        // countdown keeps running.
        findViewById<VerificationCodeLayout>(R.id.vl_codes_tpsl).onVerifyFail()
        CustomToast.Builder()
            .setContext(context)
            .setToastText("验证码不正确")
            .setPaddingLeft(DisplayUtils.dip2px(context, 30f))
            .setPaddingRight(DisplayUtils.dip2px(context, 30f))
            .build()
            .show()
    }

    /**
     * VerificationCodeLayout calls this with the entered code. With no listener set, nothing
     * happens.
     */
    override fun onVerify(code: String) {
        onVerifyListener?.invoke(code)
    }

    /**
     * Only context is lateinit and required. The other fields default to null, which the dialog
     * treats as absent.
     */
    class Builder {
        private lateinit var context: Context
        private var phoneNum: String? = null
        private var onVerifyListener: ((String) -> Unit)? = null
        private var onResendSmsListener: (() -> Unit)? = null
        private var onVerifySuccListener: (() -> Unit)? = null

        fun setContext(context: Context): Builder {
            this.context = context
            return this
        }

        fun setPhoneNum(phoneNum: String?): Builder {
            this.phoneNum = phoneNum
            return this
        }

        fun setOnVerifyListener(onVerifyListener: (String) -> Unit): Builder {
            this.onVerifyListener = onVerifyListener
            return this
        }

        fun setOnVerifySuccListener(onVerifySuccListener: () -> Unit): Builder {
            this.onVerifySuccListener = onVerifySuccListener
            return this
        }

        fun setOnResendSmsListener(onResendSmsListener: () -> Unit): Builder {
            this.onResendSmsListener = onResendSmsListener
            return this
        }

        fun build(): SmsVerifyDialog {
            return SmsVerifyDialog(context, phoneNum, onVerifyListener, onResendSmsListener, onVerifySuccListener)
        }
    }

}
