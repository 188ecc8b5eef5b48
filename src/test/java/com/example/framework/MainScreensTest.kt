/*
 * Drives the app's main screens end to end under Robolectric against the stub server from
 * AppRunner. Each test logs in with loginToMain, which reads the SMS code from the server's own
 * store, taps a home tile with click, and takes the activity the app asked for with next. The web
 * page's side is played by calling the JavaScript bridge on the WebView directly. Results are
 * checked on screen, in the URL or script a WebView got, and through api against the server.
 * Server data lasts for the whole sandbox, so a test that changes policy states puts them back.
 */
package com.example.framework

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.paging.ExperimentalPagingApi
import androidx.recyclerview.widget.RecyclerView
import com.example.framework.testing.AppRunner
import com.example.framework.testing.awaitToast
import com.example.framework.testing.clickGuarded
import com.example.framework.testing.findAll
import com.example.framework.testing.pickInPopup
import com.example.framework.testing.passSmsCheck
import com.example.home.ui.MattersNeedingAttentionActivity
import com.example.home.ui.ScanInputZXingActivity
import com.example.webview.VideoPlayActivity
import com.example.webview.WebviewActivity
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.qualevo.login.ui.LoginActivity
import com.welremex.shdr_sdk.fitToRecord
import com.welremex.shdr_sdk.record.RecordActivity
import com.welremex.shdr_sdk.recorded
import com.welremex.shdr_sdk.utils.Configs
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.net.URL
import java.util.concurrent.TimeUnit

/**
 * Every test runs on a 360×760 dp screen with native graphics, which pickPicture needs so the scan
 * screen gets a real QR image it can decode.
 */
@OptIn(ExperimentalPagingApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainScreensTest {
    /**
     * Reading AppRunner.server also sets the JVM-wide server.url property. That happens here, as
     * the test instance is created, before any screen starts.
     */
    private val server = AppRunner.server
    private val app = RuntimeEnvironment.getApplication()

    /** Logs 张敏 in by SMS code on the login screen and starts the main screen the app routes to. */
    private fun loginToMain(): MainActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val b = login.mBinding!!
        b.tvAffiliatedCompany.performClick()
        pickInPopup(login, "安远人寿")
        b.etPhone.setText("13800138001")
        b.tvSendVerificationCode.performClick()
        awaitToast()
        // The code is the one the server issued to this number when the send button was tapped, so
        // the send and the toast wait must come first.
        b.etVerificationCode.setText(server.store().smsCode("13800138001"))
        b.cbYinsixieyi.isChecked = true
        clickGuarded(b.btnLogin)
        // idle returns quietly at its 5 s timeout, so a login that never finishes shows up later,
        // when next finds no started activity.
        AppRunner.idle { login.isFinishing }
        return next()
    }

    /** The activity the app started last, started as Android would (no network to wait for). */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> next(): T = shadowOf(app).nextStartedActivity.let {
        // nextStartedActivity removes the intent from Robolectric's queue, so each call takes one
        // started activity. It is rebuilt from that same intent, taken to the resumed state, and
        // then given 300 ms of idling for its first requests.
        Robolectric.buildActivity(Class.forName(it.component!!.className) as Class<T>, it).setup().get()
    }.also { AppRunner.idle(300) }

    private fun click(activity: Activity, text: String) {
        var v: View = findAll(activity.window.decorView).first { it is TextView && it.text.toString() == text }
        // Climbs from the label until a parent has a click listener or sits directly in a
        // RecyclerView. A label inside a clickable tile or list row therefore clicks that tile or
        // row.
        while (v.parent !is RecyclerView && !v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
        AppRunner.idle(300)
    }

    @Test
    fun afterLoginTheMainScreenShowsTheHomeTiles() {
        val main = loginToMain()
        val texts = AppRunner.visibleTexts(main)
        for (t in listOf("扫码入件", "纸质入件", "待录制", "待上传", "待质检", "被驳回", "已完成", "首页", "我的"))
            assertTrue("$t in $texts", t in texts)
    }

    @Test
    fun aTileOpensItsListPageFromTheServer() {
        click(loginToMain(), "被驳回")
        val web = next<WebviewActivity>()
        val url = server.url() + "app/about?listType=3"
        assertEquals(url, shadowOf(web.mBinding!!.webView).lastLoadedUrl)
        assertTrue("被驳回" in AppRunner.visibleTexts(web))
        // Fetching the URL directly shows the server really serves the 被驳回 list there, not only
        // that the WebView was pointed at it.
        assertTrue(URL(url).readText().contains("<h3>被驳回</h3>"))
        // the page's part: it asks for the token it calls the server with
        web.mBinding!!.webView.call("getSystemInfo", "", "cb_1")
        AppRunner.idle(300)
        // The bridge answers callback cb_1 by evaluating script in the page, and that script
        // carries the current Configs.accessToken.
        assertTrue(shadowOf(web.mBinding!!.webView).lastEvaluatedJavascript.contains(Configs.accessToken!!))
    }

    @Test
    fun thePersonalTabShowsTheAgentAndLogsOut() {
        val main = loginToMain()
        main.mBinding!!.bnv.findViewById<View>(R.id.navigation_personal)!!.performClick()
        AppRunner.idle(300)
        val texts = AppRunner.visibleTexts(main)
        for (t in listOf("张敏", "8611000001", "13800138001", "身份证", "110105198503120020", "安远人寿"))
            assertTrue("$t in $texts", t in texts)
        click(main, "退出登录")
        // Logout clears the stored agent code, finishes the main screen and starts the login
        // screen.
        assertEquals("", Configs.agentInfo.agentCode)
        assertTrue(main.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    /** Picks a picture of a QR code holding [content] from the gallery on the scan screen. */
    private fun pickPicture(scan: ScanInputZXingActivity, content: String) {
        AppRunner.grantAllPermissions()
        // PictureSelector ignores an open within 600 ms of its last one (a static time): the clock goes to wall time
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        scan.mBinding!!.toolbarScan.menu.performIdentifierAction(com.example.home.R.id.photo, 0)
        AppRunner.idle(300)
        // Builds a 240×240 QR matrix of the content. Below, each true cell becomes a black pixel
        // and each false one white, and the bitmap is saved as a PNG.
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 240, 240)
        val bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888)
        for (x in 0 until 240) for (y in 0 until 240) bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        val png = File(app.cacheDir, "qr.png").apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        // the gallery's part: the picked picture goes to the callback the screen registered
        SelectorProviders.getInstance().selectorConfig.onResultCallListener
            .onResult(arrayListOf(LocalMedia().apply { realPath = png.path }))
    }

    private fun scanPicture(content: String) {
        click(loginToMain(), "扫码入件")
        pickPicture(next(), content)
    }

    /** The data field of what a page reads from the server with the app's token. */
    private fun api(path: String): JsonElement = (URL(server.url() + path).openConnection()
        .apply { setRequestProperty("app-token", Configs.accessToken) }.getInputStream().reader().use { JsonParser.parseReader(it) })
        .asJsonObject["data"]

    @Test
    fun aScannedApplicationOpensItsPolicyNoteWhichStartsItsRecording() {
        val application = server.store().shell.applications.values.first()
        scanPicture(application.qrContent)
        // peek leaves the intent queued, so next below can still take the policy note page.
        AppRunner.idle { shadowOf(app).peekNextStartedActivity()?.component?.className == WebviewActivity::class.java.name }
        val note = next<WebviewActivity>()
        assertEquals(server.url() + "app/policynote?prtNo=" + application.prtNo, shadowOf(note.mBinding!!.webView).lastLoadedUrl)
        assertEquals("8611000001", application.agentCode)
        // the page's 开始双录 hands over the policy that the application became
        val policy = server.policies().policies.values.single { it.prtNo == application.prtNo }
        // The message is {"type":0,"info":…}, where info is the application's data as
        // app/api/application returns it for the agent's token.
        note.mBinding!!.webView.call("intoShdr", """{"type":0,"info":${api("app/api/application?prtNo=" + application.prtNo)}}""", "")
        AppRunner.idle(300)
        fitToRecord()
        val notice = next<MattersNeedingAttentionActivity>()
        // The clock is moved on only after the notice screen has asked the server for its config
        // with this prtNo.
        AppRunner.idle { server.requests().any { "getConfig" in it && application.prtNo in it } }
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS)      // the phone's checks pass
        assertTrue(server.requests().any { "returnMessage" in it && policy.busiNum in it })
        notice.findViewById<View>(com.example.home.R.id.btnLocal).performClick()
        passSmsCheck()
        // Each poll advances the main looper by 200 ms of simulated time so the flow's timers
        // fire. This goes on for up to 6 s of wall time, until any activity has been started.
        AppRunner.idle(6000) { ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); shadowOf(app).peekNextStartedActivity() != null }
        val record = shadowOf(app).nextStartedActivity
        assertEquals(RecordActivity::class.java.name, record.component!!.className)
        assertEquals(listOf(policy.busiNum), record.getStringArrayListExtra("policy_num_list"))
    }

    @Test
    fun aCodeThatIsNoApplicationIsRefused() {
        scanPicture("https://example.invalid/not-an-application")
        // A code that is no application gets only this toast, and its text is compared exactly.
        assertEquals("二维码无效，请扫描投保单上的二维码", awaitToast())
    }

    @Test
    fun thePaperEntryPageGetsACodeScannedByTheApp() {
        click(loginToMain(), "纸质入件")
        val web = next<WebviewActivity>().mBinding!!.webView
        // The page asks the app to scan, and cb_1 is the callback the scanned text comes back on.
        web.call("scanQrCode", "", "cb_1")
        AppRunner.idle(300)
        val scan = next<ScanInputZXingActivity>()
        pickPicture(scan, "AYTB|8611202600002|x")
        AppRunner.idle { scan.isFinishing }
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("AYTB|8611202600002|x"))
    }

    @Test
    fun aPageCanPlayARecording() {
        click(loginToMain(), "已完成")
        next<WebviewActivity>().mBinding!!.webView.call("playVideo", """{"contNo":"P1","videoUrl":"${server.url()}v.mp4"}""", "")
        AppRunner.idle(300)
        val player = next<VideoPlayActivity>()
        assertTrue(!player.isFinishing && player.mBinding!!.videoPlayer.isShown)
    }

    @Test
    fun aPageUploadsTheLocalRecordingOfItsPolicy() {
        // Policies live as long as the sandbox's server, so their record states are saved here and
        // put back by restore at the end.
        val restore = AppRunner.keepPolicyStates()
        click(loginToMain(), "待上传")
        val web = next<WebviewActivity>()
        // Takes the first policy in record state K, which the listType=1 list includes before the
        // upload.
        val policy = server.policies().policies.values.first { it.recordStatus == "K" }
        // recorded is given the prtNo and 64 × 1024 = 65,536. Its result is read back at the end
        // and compared byte for byte with what the server serves.
        val video = recorded(policy.prtNo, 64 * 1024)
        assertTrue(api("app/api/records?listType=1").asJsonArray.any { it.asJsonObject["contNo"].asString == policy.prtNo })
        web.mBinding!!.webView.call("uploadVideo", policy.prtNo, "cb_1")
        // Waits up to 20 s for the bridge to report back to the page with a script that names the
        // prtNo.
        AppRunner.idle(20000) { shadowOf(web.mBinding!!.webView).lastEvaluatedJavascript?.contains(policy.prtNo) == true }
        assertEquals("D", policy.recordStatus)
        // the 待质检 page plays the video of the archive that reached the store
        val item = api("app/api/records?listType=2").asJsonArray.single { it.asJsonObject["contNo"].asString == policy.prtNo }
        assertArrayEquals(video.readBytes(), URL(item.asJsonObject["videoUrl"].asString).readBytes())
        restore()
    }
}
