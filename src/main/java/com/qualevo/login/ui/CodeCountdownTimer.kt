package com.qualevo.login.ui

import android.os.CountDownTimer

/**
 * Shows the seconds left on the send-code button of [activity]; at the end it re-enables the button.
 */
class CodeCountdownTimer(private val activity: LoginActivity, millis: Long) : CountDownTimer(millis, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        activity.mBinding?.tvSendVerificationCode?.text = "${millisUntilFinished / 1000}s"
    }

    override fun onFinish() {
        activity.mBinding?.tvSendVerificationCode?.text = "获取验证码"
        activity.mBinding?.tvSendVerificationCode?.isEnabled = true
    }
}
