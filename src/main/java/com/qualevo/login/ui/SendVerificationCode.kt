/*
 * Checks the entered phone and, if it passes, requests a code and disables the send button for a
 * 60-second countdown; otherwise it toasts an error.
 */
package com.qualevo.login.ui

import android.text.TextUtils
import com.blankj.utilcode.util.ToastUtils

fun LoginActivity.sendVerificationCode() {
    val userPhone = mBinding?.etPhone?.text.toString().trim()
    if (TextUtils.isEmpty(userPhone)) {
        ToastUtils.showShort("手机号不能为空")
        return
    }
    // Accepts 11-character input starting with 1; digits themselves are not checked.
    if (userPhone.startsWith("1") && userPhone.length == 11) {
        mViewMode.sendCode(userPhone, "02")

        // Block resending until the countdown finishes
        CodeCountdownTimer(this, 60 * 1000L).start()
        mBinding?.tvSendVerificationCode?.isEnabled = false
    } else {
        ToastUtils.showShort("手机号无效，请重新输入")
    }
}
