/*
 * Launch screen that requests a fixed set of runtime permissions through PermissionX and moves on
 * to a login screen only once every one of them is granted. PermissionX calls the explain callback
 * for denied permissions that may be asked again and the settings callback for ones that can no
 * longer be prompted. It then calls the request callback with the grant result, which decides
 * between navigating away and staying here.
 */
package com.example.framework

import android.Manifest
import android.os.Bundle

import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ToastUtils
import com.example.common.base.BaseActivity
import com.example.common.utils.MMKVUtil
import com.example.framework.databinding.ActivitySplashBinding
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.request.ExplainScope
import com.permissionx.guolindev.request.ForwardScope

class SplashActivity : BaseActivity<ActivitySplashBinding>() {

    override fun getLayoutId(): Int =
        R.layout.activity_splash

    override fun initData(savedInstanceState: Bundle?) {
        PermissionX.init(this)
            .permissions(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.ACCESS_NOTIFICATION_POLICY,
                Manifest.permission.ACCESS_FINE_LOCATION, //获取当前的位置信息，GPS定位支持
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            .onExplainRequestReason { scope: ExplainScope, deniedList: List<String> ->
                scope.showRequestReasonDialog(
                    deniedList,
                    "PermissionX需要您同意以下权限才能正常使用",
                    "确定",
                    "取消"
                )
            }
            .onForwardToSettings { scope: ForwardScope, deniedList: List<String> ->
                scope.showForwardToSettingsDialog(
                    deniedList,
                    "您需要去应用程序设置当中手动开启权限",
                    "我已明白"
                )
            }
            .request { allGranted: Boolean, grantedList: List<String>, deniedList: List<String> ->
                if (allGranted) {
                    // A missing key falls back to "1", so a null, "" or "1" value opens the plain
                    // login screen. Any other stored value, for example "2", opens the
                    // certificate-password login instead.
                    val loginModel = MMKVUtil.decodeString("loginModel") ?: "1"
                    if (loginModel == "" || loginModel == "1") {
                        ARouter.getInstance().build("/login/LoginActivity").navigation()
                    } else {
                        ARouter.getInstance().build("/login/CertificatePwdLoginActivity").navigation()
                    }
                    // Finishing removes the splash screen from the back stack, so pressing Back on
                    // the login screen does not return here.
                    finish()
                } else {
                    // On any denial the screen stays open and nothing is navigated to. The toast
                    // lists the permissions that were refused.
                    ToastUtils.showShort("您拒绝了如下权限：$deniedList")
                }
            }
    }
}
