/*
 * Handles the login SDK's result: on success it saves login flags and the company and phone shown
 * on screen, closes every open activity and opens the main screen; on failure it toasts the SDK's
 * description.
 */
package com.qualevo.login.ui

import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ToastUtils
import com.example.common.base.AppManager
import com.example.common.utils.MMKVUtil
import com.welremex.shdr_sdk.login.TPSL

class LoginSuccessCallback(private val activity: LoginActivity) : TPSL.LoginCallback {

    override fun onLogin(success: Boolean, desc: String?) {
        if (success) {
            MMKVUtil.encode("isFirstLogin", false)
            MMKVUtil.encode("loginModel", "1")

            MMKVUtil.encode("userCompany", activity.mBinding?.tvAffiliatedCompany?.text.toString().trim())
            MMKVUtil.encode("userPhone", activity.mBinding?.etPhone?.text.toString().trim())

            // Finishing all activities first keeps the login screen out of the back stack.
            AppManager.finishAllActivity()
            ARouter.getInstance().build("/app/MainActivity").navigation()
        } else {
            ToastUtils.showShort(desc)
        }
    }
}
