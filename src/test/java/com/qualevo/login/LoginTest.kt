package com.qualevo.login

import com.example.common.utils.MMKVUtil
import com.example.framework.MainActivity
import com.example.framework.testing.AppRunner
import com.example.framework.testing.awaitToast
import com.example.framework.testing.clickGuarded
import com.example.framework.testing.pickInPopup
import com.qualevo.login.ui.CertificatePwdLoginActivity
import com.qualevo.login.ui.LoginActivity
import com.welremex.shdr_sdk.utils.Configs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import android.widget.TextView
import com.example.framework.testing.findAll

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val server = AppRunner.server
    private val phone = "13800138001"

    private fun smsLogin(code: (String) -> String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val b = login.mBinding!!
        b.tvAffiliatedCompany.performClick()
        pickInPopup(login, "安远人寿")
        b.etPhone.setText(phone)
        b.tvSendVerificationCode.performClick()
        assertEquals("发送成功", awaitToast())
        assertTrue(!b.tvSendVerificationCode.isEnabled)
        b.etVerificationCode.setText(code(server.store().smsCode(phone)))
        b.cbYinsixieyi.isChecked = true
        clickGuarded(b.btnLogin)
        return login
    }

    @Test
    fun smsCodeLogsInThroughTheSdkAndRoutesToMain() {
        val login = smsLogin { it }
        AppRunner.idle { login.isFinishing }
        assertTrue(login.isFinishing)
        assertEquals("1", MMKVUtil.decodeString("loginModel"))
        assertEquals(phone, MMKVUtil.decodeString("userPhone"))
        assertEquals("8611000001", Configs.agentInfo.agentCode)
        assertEquals("8611000001", server.store().agentForToken(Configs.accessToken)?.agentCode)
        assertNotNull(Configs.videoParams)
        assertEquals(MainActivity::class.java.name, shadowOf(login.application).nextStartedActivity.component!!.className)
    }

    @Test
    fun aWrongSmsCodeIsRefused() {
        val login = smsLogin { if (it == "000000") "111111" else "000000" }
        assertEquals("验证码错误", awaitToast())
        assertTrue(!login.isFinishing)
    }

    private fun passwordLogin(password: String): CertificatePwdLoginActivity {
        val login = Robolectric.buildActivity(CertificatePwdLoginActivity::class.java).setup().get()
        val b = login.mBinding!!
        b.tvCerPwdLoginCompany.performClick()
        pickInPopup(login, "安远人寿")
        b.tvCer.performClick()
        pickInPopup(login, "护照")
        b.etCerCode.setText("E12345678")
        b.etCerPwd.setText(password)
        clickGuarded(b.btnCerPwdLogin)
        return login
    }

    @Test
    fun certificateAndPasswordLogIn() {
        passwordLogin("Pass1234")
        AppRunner.idle { MMKVUtil.decodeString("loginModel") == "2" }
        assertEquals("护照", MMKVUtil.decodeString("userIdType"))
        assertEquals("8611000002", Configs.agentInfo.agentCode)
    }

    @Test
    fun aWrongPasswordIsRefused() {
        passwordLogin("nope")
        assertEquals("密码错误", awaitToast())
    }

    @Test
    fun anOutdatedVersionGetsTheUpdatePrompt() {
        server.store().latestVersion = "9.0.0"
        try {
            Robolectric.buildActivity(LoginActivity::class.java).setup()
            AppRunner.idle { ShadowDialog.getLatestDialog() != null }
        } finally {
            server.store().latestVersion = "2.1.0"
        }
        val texts = findAll(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<TextView>().map { it.text.toString() }
        assertTrue(texts.toString(), "发现新版本 9.0.0" in texts)
        assertTrue(server.requests().any { it.contains("\"version\":\"2.1.0\"") })
    }
}
