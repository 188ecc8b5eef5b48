/*
 * Logs in with a phone number and an SMS code. Once the agreement box is ticked and company, phone
 * and code are filled in, the code is sent for checking. The auth code that comes back starts the
 * TPSL SDK login, which reports to LoginSuccessCallback. The screen also reports device info,
 * offers a switch to certificate-and-password login and a registration screen, and shows an update
 * prompt when told to.
 */
package com.qualevo.login.ui

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ToastUtils
import com.example.common.base.BaseActivity
import com.example.common.utils.ButtonUtils
import com.qualevo.login.R
import com.qualevo.login.databinding.ActivityLoginBinding
import com.qualevo.login.viewmodel.LoginViewModel
import com.welremex.shdr_sdk.login.TPSL
import com.welremex.shdr_sdk.login.TPSLConfig
import com.welremex.shdr_sdk.utils.Environment
import com.welremex.shdr_sdk.utils.Source
import per.goweii.layer.core.ktx.onBindData
import per.goweii.layer.dialog.ktx.contentView
import per.goweii.layer.popup.PopupLayer

//验证码登录
@Route(path = "/login/LoginActivity")
class LoginActivity : BaseActivity<ActivityLoginBinding>() {
    val mViewMode: LoginViewModel by lazy(LoginViewModelProvider(this, null, LoginViewModelOwnerProvider(this), null))

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Device info is reported on each initData, before any listener or observer is set.
        updateDeviceInfo()
        mBinding?.tvAffiliatedCompany?.setOnClickListener { view ->
            PopupLayer(view).contentView(R.layout.dialog_popuplayer_list).onBindData(companyBinder(this) { mBinding?.tvAffiliatedCompany?.text = it }).show()
        }
        mBinding?.tvSendVerificationCode?.setOnClickListener { sendVerificationCode() }
        mBinding?.btnLogin?.setOnClickListener {
            if (!ButtonUtils.isFastDoubleClick()) {
                val company = mBinding?.tvAffiliatedCompany?.text.toString().trim()
                val phone = mBinding?.etPhone?.text.toString().trim()
                val code = mBinding?.etVerificationCode?.text.toString().trim()
                // The agreement is checked before any field, so an unticked box is reported even
                // when all the fields are empty.
                if (mBinding?.cbYinsixieyi?.isChecked == false) {
                    ToastUtils.showShort("请先勾选同意用户协议")
                } else if (TextUtils.isEmpty(company)) {
                    ToastUtils.showShort("所属公司为空")
                } else if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShort("手机号不能为空")
                } else if (TextUtils.isEmpty(code)) {
                    ToastUtils.showShort("验证码为空")
                } else {
                    // agentComOf maps 中介公司 to "0" and every other company to "8611".
                    mViewMode.getValidCode(agentComOf(company), phone, code)
                }
            }
        }
        mBinding?.tvSwitchLoginMode?.setOnClickListener {
            // finish() removes this screen after routing, so Back from the password login does not
            // come back here.
            ARouter.getInstance().build("/login/CertificatePwdLoginActivity").navigation()
            finish()
        }
        // Registration opens on top of this screen, so Back returns here.
        mBinding?.tvRegister?.setOnClickListener { startActivity(Intent(this, RegisterActivity::class.java)) }
        mViewMode.sendCodeLiveData.observe(this, {
            ToastUtils.showShort(if (it.code == 0 && it.data == true) "发送成功" else "发送失败," + it.message)
        })
        // The code checked by the server comes back as the auth code of the SDK login.
        mViewMode.validCodeLiveData.observe(this, {
            val authCode = it.data
            // A success code with null data is shown like any other failure, because the SDK login
            // needs the auth code.
            if (it.code == 0 && authCode != null) {
                // The SDK login always runs in the PRO environment with the TPBB source, and its
                // result goes to LoginSuccessCallback.
                TPSL.instance.login(this, TPSLConfig(Environment.PRO, authCode, Source.TPBB), LoginSuccessCallback(this))
            } else {
                ToastUtils.showShort(it.message ?: "登录失败")
            }
        })
        // showUpdatePrompt opens a dialog only when the response's pop flag is true; null data
        // shows nothing.
        mViewMode.updateLiveData.observe(this, { showUpdatePrompt(this, it.data) })
    }
}
