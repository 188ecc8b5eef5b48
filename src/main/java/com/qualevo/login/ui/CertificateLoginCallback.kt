/*
 * Handles the result of a certificate login. On success it stores the first-login and login-mode
 * flags, plus the form's company, ID type and ID number, in MMKV, then opens the main screen.
 */
package com.qualevo.login.ui

import com.alibaba.android.arouter.launcher.ARouter
import com.example.common.utils.MMKVUtil
import com.welremex.shdr_sdk.login.TPSL

class CertificateLoginCallback(private val activity: CertificatePwdLoginActivity):TPSL.LoginCallback {
    override fun onLogin(success: Boolean, desc: String?) {
        // A failed login does nothing here, and desc is not used.
        if (success) {
            MMKVUtil.encode("isFirstLogin", false)
            MMKVUtil.encode("loginModel","2")
            MMKVUtil.encode("userCompany", activity.mBinding?.tvCerPwdLoginCompany?.text.toString().trim())
            MMKVUtil.encode("userIdType", activity.mBinding?.tvCer?.text.toString().trim())
            MMKVUtil.encode("userIdNo", activity.mBinding?.etCerCode?.text.toString().trim())
            ARouter.getInstance().build("/app/MainActivity").navigation()
        }
    }
}
