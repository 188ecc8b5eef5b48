/*
 * Runs a two-step password reset. Step one collects company, certificate type and number, name,
 * phone and SMS code, and sends them for checking. A successful check returns a session string,
 * hides the step-1 group and shows step 2. Step two checks the new password pair and sends it with
 * that session; a confirmed change closes the screen. The click handlers only start requests, and
 * every answer arrives through the view model's LiveData observers registered in initData.
 */
package com.qualevo.login.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.example.common.base.BaseActivity
import com.example.common.utils.ButtonUtils
import com.example.common.utils.IdTypeNameTransUtils
import com.qualevo.login.R
import com.qualevo.login.databinding.ActivityForgetBinding
import com.qualevo.login.viewmodel.LoginViewModel
import per.goweii.layer.core.ktx.onBindData
import per.goweii.layer.design.material.MaterialPopupLayer
import per.goweii.layer.dialog.ktx.contentView

//忘记密码: step 1 proves who the user is, step 2 sets the new password
class ForgetActivity : BaseActivity<ActivityForgetBinding>() {
    /**
     * One instance serves both the click handlers and the observers below, so each answer reaches
     * the observers of this screen.
     */
    val mViewMode: LoginViewModel by lazy(LoginViewModelProvider(this, null, ViewModelOwnerFactory(this), null))
    /**
     * Filled by the step-1 observer and sent with the new password; it stays empty until a check
     * succeeds.
     */
    private var session = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_forget
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The picked company name is written into the field, and agentComOf later turns that name
        // into the code sent with the check.
        mBinding?.tvForgetCompany?.setOnClickListener { view ->
            MaterialPopupLayer(view).contentView(R.layout.dialog_popuplayer_list).onBindData(companyBinder(this) { mBinding?.tvForgetCompany?.text = it }).show()
        }
        // The certificate-type text picked here is later turned into a number by
        // IdTypeNameTransUtils.
        mBinding?.tvCerType?.setOnClickListener { view ->
            MaterialPopupLayer(view).contentView(R.layout.dialog_popuplayer_list).onBindData(CertTypeBinder(this)).show()
        }
        // The phone is read at tap time, and sendSmsCode only asks for a code when the number
        // starts with 1 and has 11 characters.
        mBinding?.tvSendVerificationCode?.setOnClickListener { sendSmsCode(mViewMode, mBinding?.etPhone) }
        mBinding?.btnNextStep?.setOnClickListener {
            // Taps that ButtonUtils reports as a fast double click are ignored, so one tap sends
            // at most one check.
            if (!ButtonUtils.isFastDoubleClick()) {
                val company = mBinding?.tvForgetCompany?.text.toString().trim()
                val cerType = mBinding?.tvCerType?.text.toString().trim()
                val cer = mBinding?.etCerCode?.text.toString().trim()
                val userName = mBinding?.etUserName?.text.toString().trim()
                val phone = mBinding?.etPhone?.text.toString().trim()
                val phoneCode = mBinding?.etPhoneCode?.text.toString().trim()
                // Fields are checked in screen order and only the first empty one is reported, so
                // the request goes out only when all six are filled.
                if (TextUtils.isEmpty(company)) {
                    ToastUtils.showShort("所属公司为空")
                } else if (TextUtils.isEmpty(cerType)) {
                    ToastUtils.showShort("请选择证件类型")
                } else if (TextUtils.isEmpty(cer)) {
                    ToastUtils.showShort("证件号码为空")
                } else if (TextUtils.isEmpty(userName)) {
                    ToastUtils.showShort("用户姓名为空")
                } else if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShort("手机号码为空")
                } else if (TextUtils.isEmpty(phoneCode)) {
                    ToastUtils.showShort("验证码为空")
                } else {
                    // Example: choosing 中介公司 sends agent code "0" and any other company sends
                    // "8611", while the certificate-type text goes as its number.
                    mViewMode.getForgetValidPassword(agentComOf(company), phoneCode, cer, IdTypeNameTransUtils.transStrToInt(cerType), phone, userName)
                }
            }
        }
        mBinding?.btnComplete?.setOnClickListener {
            if (!ButtonUtils.isFastDoubleClick()) {
                val pwd = mBinding?.tvResetPwd1?.text.toString().trim()
                val againPwd = mBinding?.tvResetPwdAgain?.text.toString().trim()
                // Length is counted after trimming, so "  12345 " counts as 5 characters and is
                // refused.
                if (pwd.length < 6) {
                    ToastUtils.showShort("密码至少为6位")
                } else if (!TextUtils.equals(pwd, againPwd)) {
                    ToastUtils.showShort("您所两次输入的密码不相同，请重新输入")
                } else {
                    // session is the value stored by the step-1 observer when its check succeeded.
                    mViewMode.changePwd(pwd, session)
                }
            }
        }
        // Success needs both code 0 and data true; anything else shows the failure text followed
        // by the server's message.
        mViewMode.sendCodeLiveData.observe(this, {
            ToastUtils.showShort(if (it.code == 0 && it.data == true) "发送成功" else "发送失败," + it.message)
        })
        // The server's answer to step 1 is the session that step 2 sends with the new password.
        mViewMode.forgetValidPasswordLiveData.observe(this, {
            val data = it.data
            // A code of 0 with null data still counts as a failure, because step 2 cannot go on
            // without a session.
            if (it.code == 0 && data != null) {
                session = data
                mBinding?.groupStep1?.visibility = View.GONE
                mBinding?.groupStep2?.visibility = View.VISIBLE
            } else {
                // When the server gives no message, the fixed check-failed text shows instead.
                ToastUtils.showShort(it.message ?: "校验失败")
            }
        })
        mViewMode.changePasswordLiveData.observe(this, {
            // Only a confirmed change closes the screen; a failure leaves step 2 open for another
            // try with the same session.
            if (it.code == 0 && it.data == true) {
                ToastUtils.showShort("密码修改成功")
                finish()
            } else {
                ToastUtils.showShort("密码修改失败," + it.message)
            }
        })
    }
}
