/*
 * Drives the login, password-reset, version-check and registration screens under Robolectric
 * against the stub server that AppRunner exposes. Each test fills a form through its view binding
 * and asserts on toasts, MMKV values, SDK Configs and the server's own records. smsLogin and
 * passwordLogin are shared front halves: they pick values from list popups, type credentials and
 * press the guarded login button, then leave the caller to idle until the outcome. Expected SMS
 * codes and accounts are read from server.store(), so the assertions follow whatever the store
 * issued.
 */
package com.qualevo.login

import com.example.common.utils.MMKVUtil
import com.example.framework.MainActivity
import com.example.framework.testing.AppRunner
import com.example.framework.testing.awaitToast
import com.example.framework.testing.latestToast
import com.example.framework.testing.clickGuarded
import com.example.framework.testing.latestToast
import com.example.framework.testing.pickInPopup
import com.qualevo.login.ui.CertificatePwdLoginActivity
import com.qualevo.login.ui.ForgetActivity
import com.qualevo.login.ui.LoginActivity
import com.qualevo.login.ui.RegisterActivity
import com.qualevo.login.ui.RegisterFaceRespActivity
import org.robolectric.Shadows.shadowOf
import android.view.View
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
    /**
     * The stub server whose store issues SMS codes and holds agents; tests read expected values
     * from it instead of hard-coding them.
     */
    private val server = AppRunner.server
    /**
     * Typed by smsLogin, and expected back as the saved userPhone after a successful SMS login.
     */
    private val phone = "13800138001"

    /**
     * code maps the SMS code the server issued for phone to the code that is typed, so a caller
     * can pass it through unchanged or swap it for a wrong one. The method returns right after the
     * login click; each caller idles for its own outcome.
     */
    private fun smsLogin(code: (String) -> String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val b = login.mBinding!!
        b.tvAffiliatedCompany.performClick()
        pickInPopup(login, "安远人寿")
        b.etPhone.setText(phone)
        b.tvSendVerificationCode.performClick()
        // awaitToast idles until a new toast appears, so this both waits for the send request and
        // checks its answer.
        assertEquals("发送成功", awaitToast())
        // A successful send must leave the send button disabled.
        assertTrue(!b.tvSendVerificationCode.isEnabled)
        b.etVerificationCode.setText(code(server.store().smsCode(phone)))
        b.cbYinsixieyi.isChecked = true
        // clickGuarded sleeps 800 ms first so the app's double-click guard does not swallow the
        // login click.
        clickGuarded(b.btnLogin)
        return login
    }

    @Test
    fun smsCodeLogsInThroughTheSdkAndRoutesToMain() {
        val login = smsLogin { it }
        // Waits until the login screen finishes, which happens once login has routed onward.
        AppRunner.idle { login.isFinishing }
        // Repeats the wait condition so that an idle that ends without the screen finishing fails
        // here.
        assertTrue(login.isFinishing)
        // loginModel "1" marks an SMS login; the password test expects "2".
        assertEquals("1", MMKVUtil.decodeString("loginModel"))
        assertEquals(phone, MMKVUtil.decodeString("userPhone"))
        assertEquals("8611000001", Configs.agentInfo.agentCode)
        // The server maps the SDK access token back to the same agent, which shows the SDK login
        // stored a token the server issued.
        assertEquals("8611000001", server.store().agentForToken(Configs.accessToken)?.agentCode)
        assertNotNull(Configs.videoParams)
        // The next activity started by the application must be MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(login.application).nextStartedActivity.component!!.className)
    }

    @Test
    fun aWrongSmsCodeIsRefused() {
        // Always types a code that differs from the issued one: "000000" becomes "111111", and any
        // other code becomes "000000".
        val login = smsLogin { if (it == "000000") "111111" else "000000" }
        assertEquals("验证码错误", awaitToast())
        // A refused code leaves the login screen open.
        assertTrue(!login.isFinishing)
    }

    /**
     * The certificate type and number are fixed, so only password decides whether the server
     * accepts the login.
     */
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
        // No toast is awaited; the wait ends when loginModel becomes "2", the password-login mark.
        AppRunner.idle { MMKVUtil.decodeString("loginModel") == "2" }
        assertEquals("护照", MMKVUtil.decodeString("userIdType"))
        // The certificate login resolves to a different agent code than the SMS login.
        assertEquals("8611000002", Configs.agentInfo.agentCode)
    }

    @Test
    fun aWrongPasswordIsRefused() {
        passwordLogin("nope")
        assertEquals("密码错误", awaitToast())
    }

    @Test
    fun anOutdatedVersionGetsTheUpdatePrompt() {
        // A latest version above the app's own makes startup show the update dialog.
        server.store().latestVersion = "9.0.0"
        try {
            Robolectric.buildActivity(LoginActivity::class.java).setup()
            // The activity is not kept; the wait ends as soon as any dialog exists.
            AppRunner.idle { ShadowDialog.getLatestDialog() != null }
        } finally {
            // Put back in finally so that later tests in the same store do not get the update
            // prompt.
            server.store().latestVersion = "2.1.0"
        }
        // Collects every text in the dialog's window, and passes them as the failure message
        // below.
        val texts = findAll(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<TextView>().map { it.text.toString() }
        assertTrue(texts.toString(), "发现新版本 9.0.0" in texts)
        // The request log shows the app sent "2.1.0" as its own version to the check.
        assertTrue(server.requests().any { it.contains("\"version\":\"2.1.0\"") })
    }

    @Test
    fun aForgottenPasswordIsResetInTwoSteps() {
        // Step one proves identity with certificate, name, phone and SMS code; step two sets the
        // new password.
        val forget = Robolectric.buildActivity(ForgetActivity::class.java).setup().get()
        val b = forget.mBinding!!
        b.tvForgetCompany.performClick()
        pickInPopup(forget, "中介公司")
        b.tvCerType.performClick()
        pickInPopup(forget, "身份证")
        b.etCerCode.setText("31010419900615003X")
        b.etUserName.setText("王强")
        b.etPhone.setText("13700137003")
        b.tvSendVerificationCode.performClick()
        assertEquals("发送成功", awaitToast())
        b.etPhoneCode.setText(server.store().smsCode("13700137003"))
        clickGuarded(b.btnNextStep)
        // The step-two group turns visible only after step one has been accepted.
        AppRunner.idle { b.groupStep2.visibility == View.VISIBLE }
        b.tvResetPwd1.setText("New12345")
        b.tvResetPwdAgain.setText("New12346")
        clickGuarded(b.btnComplete)
        // Read with latestToast rather than awaitToast: the mismatch is reported on the click
        // itself, with no idling.
        assertEquals("您所两次输入的密码不相同，请重新输入", latestToast())
        b.tvResetPwdAgain.setText("New12345")
        clickGuarded(b.btnComplete)
        assertEquals("密码修改成功", awaitToast())
        assertTrue(forget.isFinishing)
        // The stored password on the server shows that the reset reached it.
        assertEquals("New12345", server.store().agentByMobile("13700137003").password)
    }

    @Test
    fun registeringWithAnIdentityCardPassesTheFaceCheckAndShowsTheResult() {
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        val b = register.mBinding!!
        b.tvForgetCompany.performClick()
        pickInPopup(register, "安远人寿")
        b.tvCerType.performClick()
        pickInPopup(register, "身份证")
        b.etCerCode.setText("110101199003070011")
        b.etUserName.setText("赵六")
        // Opens the birth-date picker dialog; pressing its complete button without scrolling
        // accepts the value the picker starts on.
        b.tvBirth.performClick()
        AppRunner.idle(0)
        ShadowDialog.getLatestDialog().findViewById<View>(com.welremex.shdr_sdk.R.id.tv_custom_picker_view_btn_complete).performClick()
        b.etPhone.setText("13600136006")
        b.tvSendVerificationCode.performClick()
        assertEquals("发送成功", awaitToast())
        b.etPhoneCode.setText(server.store().smsCode("13600136006"))
        b.tvResetPwd1.setText("Zl123456")
        b.tvResetPwdAgain.setText("Zl123456")
        clickGuarded(b.btnNextStep)
        // Without the agreement ticked, next step is refused on the click itself.
        assertEquals("请先勾选同意用户协议", latestToast())
        b.tvAgreement.performClick()
        // The agreement link opens a web page under the stub server's URL; reading
        // nextStartedActivity also takes that intent off the queue, so the one read further down
        // is the next screen.
        assertEquals(AppRunner.server.url() + "app/inspectenote", shadowOf(register).nextStartedActivity.getStringExtra("KEY_WEBVIEW_PATH"))
        b.rlCheckBox.performClick()
        clickGuarded(b.btnNextStep)
        // The register screen finishes once registration and the face check pass.
        AppRunner.idle { register.isFinishing }
        assertEquals("赵六", server.store().agentByMobile("13600136006").name)
        // Launches the screen the register screen started, from the very intent it queued.
        val result = AppRunner.launch<RegisterFaceRespActivity>(shadowOf(register).nextStartedActivity)
        assertTrue("人脸识别通过，注册成功" in AppRunner.visibleTexts(result))
    }
}
