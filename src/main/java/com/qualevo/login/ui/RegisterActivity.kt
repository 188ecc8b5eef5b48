/*
 * Runs the account registration screen: it checks the form, asks LoginViewModel to validate the
 * registration, and then finishes registration either directly or after a face-verification SDK
 * check. The next-step button calls registerCheck, and the observer of its result stores agentCode
 * and isNeedFace. If no face check is needed, that observer calls registerV2 at once. Otherwise it
 * calls getSDKInfo, whose result drives initFace, and only a successful face result calls
 * registerV2. The registerV2 observer then opens RegisterFaceRespActivity or shows a toast, and
 * closes this screen.
 */
package com.qualevo.login.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.elvishew.xlog.XLog
import com.example.common.base.BaseActivity
import com.example.common.network.RetrofitManager
import com.example.common.utils.ButtonUtils
import com.example.common.utils.IdTypeNameTransUtils
import com.welremex.shdr_sdk.ui.PickerView
import com.welremex.shdr_sdk.utils.DateUtils
import com.qualevo.login.R
import com.qualevo.login.databinding.ActivityRegisterBinding
import com.qualevo.login.resp.FaceSDKInfoResp
import com.qualevo.login.viewmodel.LoginViewModel
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import per.goweii.layer.core.ktx.level
import per.goweii.layer.core.ktx.onBindData
import per.goweii.layer.design.material.MaterialPopupLayer
import per.goweii.layer.dialog.ktx.contentView
import java.util.Calendar
import java.util.Date

class RegisterActivity : BaseActivity<ActivityRegisterBinding>() {
    /**
     * Resolved lazily through Koin, so it is first created when initObserve subscribes to its
     * LiveData.
     */
    val mViewMode: LoginViewModel by viewModel()
    /**
     * Set by the registration-check observer and read again in the face-verification callback,
     * which has no other way to get the code for registerV2.
     */
    private var agentCode=""
    /**
     * Holds the face flag from the most recent registration check, so the registerV2 observer
     * knows whether to open the face result screen.
     */
    private var isNeedFace=false
      /**
       * Stays empty until a date is picked, and the next-step validation rejects an empty value.
       */
      var birthDay = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_register
    }
    /**
     * Observers are attached here, before any button can fire a request, so no LiveData result is
     * missed.
     */
    override fun initData(savedInstanceState: Bundle?) {
        // Only the second appended segment, the agreement title, gets the blue colour, because
        // setForegroundColor applies to the segment appended just before it.
        SpanUtils.with(mBinding?.tvAgreement)
            .append("请您阅读并同意")
            .append("用户协议")
            .setForegroundColor(Color.parseColor("#ff104d98"))
            .create()
        initListener()
        initObserve()
        initBirth()
    }

    private fun initBirth() {
        mBinding?.tvBirth?.setOnClickListener {
            val pv = PickerView()
            val startDate = Calendar.getInstance()
            val endDate = Calendar.getInstance()
            // Kotlin turns this into Calendar.set(1922, 1, 1). The month is zero-based, so endDate
            // becomes 1 February 1922, while startDate stays at the current time.
            endDate[1922, 1] = 1
            val selectedDate = Calendar.getInstance()
            pv.showDateSelectView(this, startDate, endDate, selectedDate, object : PickerView.OnTimeSelectedListener {
                    override fun onTimeSelect(date: Date) {
                        val formatted = DateUtils.format(date,"yyyy-MM-dd")
                        // The field the form checks is updated together with the visible label, so
                        // the two always match.
                        birthDay=""+ formatted
                        mBinding?.tvBirth?.text=formatted
                    }
                },
                null
            )
        }
    }

    private fun initObserve() {
        // For code 0, data true means sent and data false shows the server message. When data is
        // null, nothing is shown.
        mViewMode.sendCodeLiveData.observe(this, {
            when(it.code){
                0->{
                    it.data?.let { it1 ->
                        if(it1){
                            ToastUtils.showShort("发送成功")
                        }else{
                            ToastUtils.showShort("发送失败,"+it.message)
                        }
                    }
                }
                else->{
                    ToastUtils.showShort("发送失败")
                    XLog.e("发送失败"+it.message)
                }
            }
        })
        mViewMode.registerRepoLiveData.observe(this, {
            when(it.code){
                0->{
                    it.data?.let { it1 ->
                        if(it1){
                            // isNeedFace was set by the check observer before registerV2 could be
                            // called, so it refers to this same attempt.
                            if (isNeedFace){
                                startActivity(Intent(this, RegisterFaceRespActivity::class.java))
                            }else{
                                ToastUtils.showShort("注册成功")
                            }
                            // The screen closes only when data is true. A failure keeps the form
                            // open so the user can retry.
                            finish()
                        }else{
                            ToastUtils.showShort("注册失败,"+it.message)
                        }
                    }
                }
                else->{
                    ToastUtils.showShort("注册失败")
                    XLog.e("注册失败"+it.message)
                }
            }
        })
        mViewMode.registerCheckRespLiveData.observe(this, {
            XLog.e("")
            when(it.code){
                0->{
                    // The agent code and face flag are saved before any branch runs, because the
                    // face path calls registerV2 later from the SDK callback.
                    it.data?.let { it1 ->
                        agentCode=it1.agentCode
                        isNeedFace=it1.face
                        if (it1.face){
                            XLog.e("")
                           // Name and certificate number are read again from the fields at this
                           // moment, not taken from the values validated on the tap.
                           mViewMode.getSDKInfo(mBinding?.etUserName?.text.toString().trim(),mBinding?.etCerCode?.text.toString().trim(),it1.agentCode)
                        }else{
                            mViewMode.registerV2(it1.agentCode)
                        }
                    }
                }
                else->{
                    ToastUtils.showShort(it.message.toString())
                    XLog.e("注册校验失败"+it.message)
                }
            }
        })
        mViewMode.faceSDKInfoRespLiveData.observe(this, {
            XLog.e("")
            // Only code 0 with non-null data starts face verification. Any other result is dropped
            // without a message.
            when(it.code){
                0->{
                    it.data?.let { it1 ->
                        initFace(it1)
                    }
                }
            }
        })
    }
    private fun initFace(faceSDKInfoResp: FaceSDKInfoResp) {
        val bundle = Bundle()
        // Every credential comes from the server response, and the verification mode is fixed to
        // GRADE.
        val inputData = WbCloudFaceVerifySdk.InputData(faceSDKInfoResp.faceId, faceSDKInfoResp.orderNo, faceSDKInfoResp.appid, faceSDKInfoResp.apiVersion, faceSDKInfoResp.nonce, faceSDKInfoResp.userid, faceSDKInfoResp.sign, FaceVerifyStatus.Mode.GRADE, faceSDKInfoResp.licence)
        bundle.putSerializable("inputData", inputData)
        bundle.putString("WBFaceVerifyLanguage", "WBFaceVerifyLanguage_zh_cn")
        //登录是否展示成功页面
        bundle.putBoolean("showSuccessPage", false)
        bundle.putBoolean("showFailPage", false)
        ////刷脸页面背景样式
        bundle.putString("colorMode", "white")
        bundle.putString("customerTipsInUpload", "请保持摄像头清洁,保持面部无遮挡,并在光线充足、无阳光直射的环境中进行人脸识别。")
        bundle.putInt("uiType", 0)
        bundle.putString("compareType", "idCard")
        bundle.putBoolean("videoUpload", false)
        bundle.putBoolean("videoCheck", false)
        bundle.putBoolean("playVoice", false)
        WbCloudFaceVerifySdk.getInstance().initSdk(this, bundle, object : WbCloudFaceVerifyLoginListener {
            override fun onLoginSuccess() {
                val instance = WbCloudFaceVerifySdk.getInstance()
                // Verification can only start after the SDK login callback has succeeded.
                instance.startWbFaceVerifySdk(this@RegisterActivity) { result ->
                    if (result != null) {
                        if (result.isSuccess) {
                            mViewMode.registerV2(agentCode)
                            XLog.e("刷脸成功")
                        }else{
                            ToastUtils.showShort("人脸识别认证失败，无法注册")
                        }
                    }
                    // The SDK instance is released after every result, including a null one, so
                    // the next attempt starts with a fresh initSdk.
                    WbCloudFaceVerifySdk.getInstance().release()
                }
            }

            override fun onLoginFailed(error: WbFaceError) {
                XLog.e("登录失败")
                // A failed SDK login also releases the instance, and registerV2 is never called,
                // so registration stops with only a log entry.
                WbCloudFaceVerifySdk.getInstance().release()
            }
        })


    }

    private fun initListener() {
        mBinding?.tvAgreement?.setOnClickListener {
            // The agreement page address is built from the current server base URL, so it follows
            // whichever server RetrofitManager points to.
            ARouter.getInstance().build("/webView/WebviewActivity").withString("KEY_WEBVIEW_PATH", RetrofitManager.serverUrl + "app/inspectenote").withString("KEY_WEBVIEW_TITLE", "用户协议").navigation()
        }
        mBinding?.rlCheckBox?.setOnClickListener {
            // Tapping anywhere on the surrounding row flips the checkbox.
            mBinding?.cbYinsixieyi?.setChecked(!mBinding?.cbYinsixieyi!!.isChecked())
        }
        mBinding?.tvSendVerificationCode?.setOnClickListener{
            // The code-sending block runs in lifecycleScope, so it is cancelled if the activity is
            // destroyed.
            lifecycleScope.launch{
                sendVerificationCodeBlock(this@RegisterActivity)
            }
        }
        mBinding?.btnNextStep?.setOnClickListener {
            // The whole validation runs only when ButtonUtils.isFastDoubleClick returns false.
            if (!ButtonUtils.isFastDoubleClick()) {
                val tvCompany = mBinding?.tvForgetCompany?.text.toString().trim()
                val phoneCode = mBinding?.etPhoneCode?.text.toString().trim()
                val tvCerType = mBinding?.tvCerType?.text.toString().trim()
                val cer = mBinding?.etCerCode?.text.toString().trim()
                val phone = mBinding?.etPhone?.text.toString().trim()
                val userName = mBinding?.etUserName?.text.toString().trim()
                // Area code depends on the selected company; intermediaries use "0"
                val areaCode=if(tvCompany=="安远人寿"){
                    "8611"
                }else if(tvCompany=="中介公司"){
                    "0"
                }else{
                    "8611"
                }
                // The displayed certificate type label is converted to the numeric value the check
                // request needs.
                val cerType = IdTypeNameTransUtils.transStrToInt(tvCerType)
                val tvResetPwd1 = mBinding?.tvResetPwd1?.text.toString().trim()
                val againPwd = mBinding?.tvResetPwdAgain?.text.toString().trim()
                // Checks run in a fixed order: agreement, password length, company, certificate
                // type, phone, code, certificate number, name, birthday. The first failure shows
                // its toast and stops.
                if (mBinding?.cbYinsixieyi?.isChecked==false) {
                    ToastUtils.showShort("请先勾选同意用户协议")
                    return@setOnClickListener
                }
                // Only the first password is length-checked. The second one is compared with it
                // just before the request is sent.
                if (tvResetPwd1.length < 6) {
                    ToastUtils.showShort("密码至少为6位")
                    return@setOnClickListener
                }
                if(TextUtils.isEmpty(tvCompany)){
                    ToastUtils.showShort("所属公司为空")
                    return@setOnClickListener
                }
                if(TextUtils.isEmpty(tvCerType)){
                    ToastUtils.showShort("请选择证件类型")
                    return@setOnClickListener
                }
                if(TextUtils.isEmpty(phone)){
                    ToastUtils.showShort("手机号码为空")
                    return@setOnClickListener
                }
                if(TextUtils.isEmpty(phoneCode)){
                    ToastUtils.showShort("验证码为空")
                    return@setOnClickListener
                }
                if(TextUtils.isEmpty(cer)){
                    ToastUtils.showShort("证件号码为空")
                    return@setOnClickListener
                }
                if(TextUtils.isEmpty(userName)){
                    ToastUtils.showShort("用户姓名为空")
                    return@setOnClickListener
                }
                if(TextUtils.isEmpty(birthDay)){
                    ToastUtils.showShort("生日为空")
                    return@setOnClickListener
                }

                // For example, "abc123" and "abc124" both pass the length check, but this
                // comparison fails, so no request is sent.
                if(TextUtils.equals(tvResetPwd1,againPwd)){
                    mViewMode.registerCheck(areaCode,tvCompany,phoneCode,cer,cerType,phone,tvResetPwd1,userName,birthDay)
                }else{
                    ToastUtils.showShort("您所两次输入的密码不相同，请重新输入")
                }
            }
        }
        mBinding?.tvForgetCompany?.setOnClickListener { view ->
            MaterialPopupLayer(view).contentView(R.layout.dialog_popuplayer_list).onBindData(forgetCompanyBinder(this@RegisterActivity)).show()
        }
        mBinding?.tvCerType?.setOnClickListener { view ->
            MaterialPopupLayer(view).contentView(R.layout.dialog_popuplayer_list).onBindData(cerTypeBinder(this@RegisterActivity)).level(5).show()
        }
    }

}
