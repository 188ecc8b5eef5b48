/*
 * Shows the face-registration result screen; getLayoutId supplies its layout and initData makes
 * the toolbar's navigation button close it.
 */
package com.qualevo.login.ui

import android.os.Bundle
import com.example.common.base.BaseActivity
import com.qualevo.login.R
import com.qualevo.login.databinding.ActivityRegisterFaceRespBinding

//注册刷脸识别结果界面
class RegisterFaceRespActivity : BaseActivity<ActivityRegisterFaceRespBinding>() {
    override fun initData(savedInstanceState: Bundle?) {
        // With a null binding or title, no listener is attached.
        mBinding?.registerRespTitle?.setNavigationOnClickListener {
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_register_face_resp
    }
}
