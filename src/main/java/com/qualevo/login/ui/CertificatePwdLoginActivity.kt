/*
 * Runs a login screen where the user picks a company and a certificate type from popups, enters a
 * certificate number and a password, and logs in. The login tap checks the four values in order
 * and sends them through LoginViewModel.getValidPassword. The answer arrives on
 * validPasswordLiveData, and when its code is 0 its data starts the SDK login. The picked values
 * live only in the text views, which the popups write and the login tap reads back.
 */
package com.qualevo.login.ui

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ToastUtils
import com.example.common.base.BaseActivity
import com.example.common.utils.ButtonUtils
import com.example.common.utils.IdTypeNameTransUtils
import com.qualevo.login.R
import com.qualevo.login.databinding.ActivityCertificatePwdLoginBinding
import com.qualevo.login.viewmodel.LoginViewModel
import com.welremex.shdr_sdk.login.TPSL
import com.welremex.shdr_sdk.login.TPSLConfig
import com.welremex.shdr_sdk.utils.Environment
import com.welremex.shdr_sdk.utils.Source
import kotlinx.coroutines.launch
import per.goweii.layer.core.ktx.onBindData
import per.goweii.layer.dialog.ktx.contentView
import per.goweii.layer.popup.PopupLayer

//证件号密码登录
@Route(path = "/login/CertificatePwdLoginActivity")
class CertificatePwdLoginActivity : BaseActivity<ActivityCertificatePwdLoginBinding>() {
    val mViewMode: LoginViewModel by lazy(LoginViewModelProvider(this, null, ViewModelOwnerProvider(this), null))
    /**
     * Starts as false, and each tap on flPwdStatus flips it, so the first tap shows the password
     * as plain text with icon_pwd_show.
     */
    private var pwdShown = false

    override fun getLayoutId(): Int {
        return R.layout.activity_certificate_pwd_login
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Runs in the activity's lifecycle scope, so the device info update is cancelled if the
        // activity is destroyed first.
        lifecycleScope.launch {
            with(DeviceInfoUpdater(this@CertificatePwdLoginActivity)) { update() }
        }
        // The popup is anchored to the tapped view, and its callback writes the chosen company
        // into tvCerPwdLoginCompany, where the login tap reads it.
        mBinding?.tvCerPwdLoginCompany?.setOnClickListener { view ->
            PopupLayer(view).contentView(R.layout.dialog_popuplayer_list).onBindData(companyBinder(this) { mBinding?.tvCerPwdLoginCompany?.text = it }).show()
        }
        // The login tap later reads tvCer's text as the certificate type name and converts it with
        // IdTypeNameTransUtils.transStrToInt.
        mBinding?.tvCer?.setOnClickListener { view ->
            PopupLayer(view).contentView(R.layout.dialog_popuplayer_list).onBindData(CertificateTypePopupInit(this)).show()
        }
        mBinding?.flPwdStatus?.setOnClickListener {
            pwdShown = !pwdShown
            mBinding?.etCerPwd?.transformationMethod = if (pwdShown) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
            mBinding?.ivPwdStatus?.setImageResource(if (pwdShown) R.mipmap.icon_pwd_show else R.mipmap.icon_hide_pwd)
        }
        mBinding?.btnCerPwdLogin?.setOnClickListener {
            // Taps that ButtonUtils.isFastDoubleClick flags do nothing.
            if (!ButtonUtils.isFastDoubleClick()) {
                // Values are trimmed, so input made only of whitespace counts as empty; for
                // example, a password of two spaces trims to an empty string and is rejected.
                val company = mBinding?.tvCerPwdLoginCompany?.text.toString().trim()
                val cerType = mBinding?.tvCer?.text.toString().trim()
                val cer = mBinding?.etCerCode?.text.toString().trim()
                val pwd = mBinding?.etCerPwd?.text.toString().trim()
                // The checks run in the order company, type, number, password; only the first
                // empty value is reported, and no request is sent.
                if (TextUtils.isEmpty(company)) {
                    ToastUtils.showShort("所属公司为空")
                } else if (TextUtils.isEmpty(cerType)) {
                    ToastUtils.showShort("请选择证件类型")
                } else if (TextUtils.isEmpty(cer)) {
                    ToastUtils.showShort("证件号码为空")
                } else if (TextUtils.isEmpty(pwd)) {
                    ToastUtils.showShort("密码为空")
                } else {
                    mViewMode.getValidPassword(agentComOf(company), IdTypeNameTransUtils.transStrToInt(cerType), cer, pwd)
                }
            }
        }
        // The forget and register screens open on top without finishing this one, so Back returns
        // here.
        mBinding?.tvForgetPwd?.setOnClickListener { startActivity(Intent(this, ForgetActivity::class.java)) }
        mBinding?.tvCerRegister?.setOnClickListener { startActivity(Intent(this, RegisterActivity::class.java)) }
        mBinding?.tvCerPwdSwitchLoginMode?.setOnClickListener {
            // Navigates to the route-registered LoginActivity and finishes this one, so the two
            // login modes do not stack.
            ARouter.getInstance().build("/login/LoginActivity").navigation()
            finish()
        }
        // The password checked by the server comes back as the auth code of the SDK login.
        mViewMode.validPasswordLiveData.observe(this, {
            val authCode = it.data
            // Both a code of 0 and non-null data are needed; a code of 0 with null data falls
            // through to the toast.
            if (it.code == 0 && authCode != null) {
                TPSL.instance.login(this, TPSLConfig(Environment.PRO, authCode, Source.TPBB), CertificateLoginCallback(this))
            } else {
                // Uses the server message when one is present, and otherwise a fixed fallback
                // text.
                ToastUtils.showShort(it.message ?: "登录失败")
            }
        })
        // Each emission passes its data to showUpdatePrompt while the activity is observing.
        mViewMode.updateLiveData.observe(this, { showUpdatePrompt(this, it.data) })
    }
}
