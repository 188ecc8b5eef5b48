package com.welremex.shdr_sdk.record

import android.app.Activity
import android.app.Instrumentation
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.media.MediaFormat
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.common.bean.LocalVideoData
import com.example.common.utils.MMKVUtil
import com.example.framework.shadows.ShadowYuvImage
import com.example.framework.testing.AppRunner
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.record.camera.RecordManager
import com.welremex.shdr_sdk.record.ui.ElectronicSignView
import com.welremex.shdr_sdk.detail.RoleEntity
import com.welremex.shdr_sdk.sdkLogin
import com.welremex.shdr_sdk.trial.TrialActivity
import com.welremex.shdr_sdk.utils.Configs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import stubserver.Policies
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.sin

/** Local double recording: the script loads, the recording starts, the steps run, the video is kept for the upload. */
@RunWith(RobolectricTestRunner::class)
class RecordTest {
    private val app = RuntimeEnvironment.getApplication()
    /** The policies' states before the test: the recordings it files are put back, as the seed has them, for later tests. */
    private val putBack = AppRunner.keepPolicyStates()

    @After
    fun putThePoliciesBack() = putBack()

    private fun texts(a: Activity) = AppRunner.visibleTexts(a)

    /** Lets the page's clock run (timers, speech, AI tasks) in small steps until [done], giving the server real time. */
    private fun run(seconds: Int = 60, done: () -> Boolean) {
        repeat(seconds * 5) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
            if (done()) return
            Thread.sleep(15)
        }
        throw AssertionError("timed out")
    }

    /** A policy waiting for its recording whose script has no documents to sign (the tests share one server). */
    private fun waiting() = AppRunner.server.policies().policies.values.first { p -> p.recordStatus == "W" && p.risk.none { it["isNewRisk"] == "Y" } }

    /** The recording page as the policy detail opens it. */
    private fun open(p: Policies.Policy, from: String = "list", docShow: String? = null): RecordActivity {
        AppRunner.grantAllPermissions()
        shadowOf(app.getSystemService(LocationManager::class.java)).apply {
            setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = 31.2; longitude = 121.5 })
        }
        return AppRunner.launch(Intent(app, RecordActivity::class.java)
            .putStringArrayListExtra("policy_num_list", arrayListOf(p.busiNum))
            .putExtra("dir_path", "${app.getExternalFilesDir("")}/${System.currentTimeMillis()}")
            .putExtra("from", from)
            .putParcelableArrayListExtra("id_num", arrayListOf(RoleEntity(2, p.appnt["certiCode"] as String, p.appnt["name"] as String)))
            .putExtra("scan_date_time", p.scanDateTime).putExtra("page_from", "detail")
            .putExtra("applicant_name", p.appnt["name"] as String).putExtra("applicant_gender", 1).putExtra("record_type", p.recordType)
            .putExtra("watermark_config", """{"time":{"on":true}}""").putExtra("force_read_config", """{"on":true}""")
            .putExtra("applicant_birthday", "1980-01-01").putExtra("docShow_config", docShow))
    }

    /** The device's camera: the preview surface comes up, the opened camera delivers a frame, (dark) unless [picture] is given. */
    private fun cameraRuns(page: RecordActivity, picture: Picture? = null) {
        page.findViewById<TextureView>(R.id.sv_tpsl).let { it.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(false), 1280, 720) }
        run { show(picture); runCatching { RecordManager.instance.imageData }.isSuccess }
    }

    /** The camera's next frame shows [picture] (dark if null); the page keeps reading it until another comes. */
    private fun show(picture: Picture?) {
        val manager = RecordManager.instance
        val field = RecordManager::class.java.getDeclaredField("camera").apply { isAccessible = true }
        (field.get(manager) as Camera?)?.let { shadowOf(it).invokePreviewCallback(
            picture?.nv21(manager.imageWidth, manager.imageHeight) ?: ByteArray(manager.imageWidth * manager.imageHeight * 3 / 2)) }
    }

    /** Start tapped, the screen-capture consent given: the first step runs. */
    private fun startRecording(page: RecordActivity, picture: Picture? = null) {
        cameraRuns(page, picture)
        val start = page.findViewById<View>(R.id.ll_start_record_tpsl)
        run { start.isShown }
        start.performClick()
        var consent: Intent? = null
        run { shadowOf(page).nextStartedActivityForResult?.also { consent = it.intent } != null }
        shadowOf(page).receiveResult(consent, Activity.RESULT_OK, Intent())
    }

    /** Runs the steps as the agent does, tapping Next whenever it shows, until the results show; the step titles seen. */
    private fun runSteps(page: RecordActivity): List<String> {
        val next = page.findViewById<View>(R.id.tv_next_step_tpsl)
        val preview = page.findViewById<ViewGroup>(R.id.ll_preview_result_tpsl)
        val seen = LinkedHashSet<String>()
        run(240) {
            texts(page).firstOrNull { it.endsWith(")") && it.contains(" (") }?.let { seen += it }
            if (next.isShown) next.performClick()
            preview.isShown && preview.childCount > 0
        }
        return seen.toList()
    }

    /** The results list: each step with the reason it failed, if it did. */
    private fun reasons(page: RecordActivity): Map<String, String> {
        val list = page.findViewById<RecyclerView>(R.id.rv_tpsl)
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1000, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<TextView?>(R.id.tv_step_name_tpsl) != null }
            .associate { it.findViewById<TextView>(R.id.tv_step_name_tpsl).text.toString() to it.findViewById<TextView>(R.id.tv_fail_reason_tpsl).text.toString() }
    }

    @Test
    fun stepsRunToTheEndAndTheVideoIsKeptForUpload() {
        sdkLogin()
        val server = AppRunner.server
        val policy = waiting()
        val page = open(policy)
        startRecording(page)
        assertEquals(listOf("身份介绍 (1/6)", "人脸比对 (2/6)", "出示证件 (3/6)", "出示保单 (4/6)", "确认投保 (5/6)", "结束语 (6/6)"), runSteps(page))
        page.findViewById<View>(R.id.tv_stop_recording_tpsl).performClick()

        // the server files the recording; the video stays on the phone, listed to upload ("待上传")
        run { page.isFinishing }
        assertEquals("K", policy.recordStatus)
        assertEquals(Configs.deviceId, policy.deviceId)   // recorded on this phone, so it uploads here
        val saved = MMKVUtil.decodeParcelable("localVideoPath", LocalVideoData::class.java)!!.items.single { it.contNo == policy.prtNo }
        assertEquals(false, saved.results.first { it.stepName == "确认投保" }.isPass)
        assertTrue(java.io.File(saved.path, "video.mp4").exists())
        run { server.recording().preChecks[policy.prtNo] != null }      // the pre-check is saved after the filing
        assertEquals("N", server.recording().preChecks[policy.prtNo]!!["result"])
    }

    @Test
    fun chosenStepsAreRecordedAgainBeforeTheEnd() {
        sdkLogin()
        val policy = waiting()
        val page = open(policy)
        startRecording(page)
        runSteps(page)
        val list = page.findViewById<RecyclerView>(R.id.rv_tpsl)
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1000, list.measuredHeight)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView?>(R.id.tv_step_name_tpsl)?.text == "确认投保" }.performClick()
        page.findViewById<View>(R.id.tv_confirm_tpsl).performClick()
        assertEquals(listOf("确认投保 (1/1)"), runSteps(page))
        page.findViewById<View>(R.id.tv_stop_recording_tpsl).performClick()
        run { page.isFinishing }
        assertEquals("K", policy.recordStatus)
    }

    @Test
    fun aTrialRecordingIsReportedAndLeadsBackToTheTrialList() {
        sdkLogin()
        val server = AppRunner.server
        val policy = server.policies().policies.values.first { it.recordStatus == "T" }
        val sent = server.requests().size
        val reported = server.recording().trials.size   // the tests share the server: a trial meeting may have been reported
        val page = open(policy, from = "trial")
        startRecording(page)
        runSteps(page)
        page.findViewById<View>(R.id.tv_stop_recording_tpsl).performClick()
        run { server.recording().trials.size > reported }
        assertTrue(server.recording().trials.drop(reported).single().startsWith(policy.busiNum + " 20"))
        run(5) { shadowOf(app).peekNextStartedActivity()?.component?.className == TrialActivity::class.java.name }
        assertEquals("T", policy.recordStatus)
        assertTrue(server.requests().drop(sent).none { it.contains("recordCompletion") })
    }

    /** The microphone: quiet, but for the applicant's answer (a tone of 1.5 s) once the returned function is called. */
    private fun microphone(): () -> Unit {
        val answer = AtomicInteger()
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInDirectBuffer(buffer: ByteBuffer, sizeInBytes: Int, isBlocking: Boolean): Int {
                Thread.sleep(2)
                val pcm = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN)
                for (i in 0 until sizeInBytes / 2) pcm.putShort(i * 2, if (answer.get() > 0) (8000 * sin(i * 0.17)).toInt().toShort() else 0)
                answer.addAndGet(-sizeInBytes)
                return sizeInBytes / 2 * 2
            }
        })
        // the phone's AAC encoder, which the recording's audio thread needs before it reads the microphone
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("aac.encoder").setIsEncoder(true).setCapabilities(
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                .setMediaFormat(MediaFormat.createAudioFormat("audio/mp4a-latm", 16000, 1)).build()).build())
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", ShadowMediaCodec.CodecConfig(4096, 4096) { input, output -> output.put(input) })
        return { answer.set(48000) }
    }

    /** The applicant answers once the speech socket asks (its log grew past [heard]), and the answer is shown. */
    private fun answers(page: RecordActivity, answer: () -> Unit, heard: Int) {
        val log = AppRunner.server.speech().log
        AppRunner.idle(300)   // the socket's "speak now" reaches the page, which streams the microphone
        answer()
        val end = System.currentTimeMillis() + 20000
        while (log.size < heard + 2 && System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
        AppRunner.idle(500)
        assertTrue(texts(page).toString() + log, texts(page).any { it.startsWith("回答") })
    }

    @Test
    fun theApplicantsSpokenAnswerPassesTheQuestionStep() {
        sdkLogin()
        val server = AppRunner.server
        val policy = waiting()
        val answer = microphone()
        val log = server.speech().log
        val heard = log.size
        val page = open(policy)
        startRecording(page)
        val next = page.findViewById<View>(R.id.tv_next_step_tpsl)
        run(240) {
            if (next.isShown) next.performClick()
            log.size > heard
        }
        assertTrue(log[heard], log[heard].contains("\"name\":\"${policy.appnt["name"]}\"") && log[heard].contains("\"expectedAnswer\":\"YES\""))
        answers(page, answer, heard)
        runSteps(page)
        val reasons = reasons(page)
        assertTrue(reasons.toString(), "确认投保" in reasons && "未听到" !in reasons["确认投保"]!!)
    }

    @Test
    fun closingMidwayDropsTheVideoAndFilesNothing() {
        sdkLogin()
        val server = AppRunner.server
        val policy = waiting()
        val sent = server.requests().size
        val page = open(policy)
        startRecording(page)
        run { page.findViewById<View>(R.id.tv_next_step_tpsl).isShown }
        val dir = java.io.File(page.intent.getStringExtra("dir_path")!!)
        assertTrue(dir.listFiles().orEmpty().any { it.name.endsWith(".mp4") })
        page.findViewById<View>(R.id.iv_close_tpsl).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("是否重新录制?", dialog.findViewById<TextView>(R.id.tv_info_tpsl).text.toString())
        dialog.findViewById<View>(R.id.tv_confirm_tpsl).performClick()
        assertTrue(page.isFinishing)
        Instrumentation().callActivityOnDestroy(page)   // as Android destroys the finished page: the recorder is released
        assertTrue(dir.listFiles().orEmpty().none { it.name.endsWith(".mp4") })
        assertEquals("W", policy.recordStatus)
        assertTrue(server.requests().drop(sent).none { it.contains("recordCompletion") })
    }

    @Test
    fun theCustomerSignsTheDocumentsOfTheESignStepAndTheRecordingGoesOn() {
        sdkLogin()
        val server = AppRunner.server
        val policy = server.policies().policies.values.first { p -> p.recordStatus == "W" && p.risk.any { it["isNewRisk"] == "Y" } }
        val page = open(policy, docShow = """{"on":true,"signOnShow":{"local":false,"rtc":false}}""")
        startRecording(page)
        val next = page.findViewById<View>(R.id.tv_next_step_tpsl)
        val root = page.findViewById<ViewGroup>(R.id.rl_root_tpsl)
        var found: ElectronicSignView? = null
        run(240) {
            if (next.isShown) next.performClick()
            found = (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<ElectronicSignView>().firstOrNull()
            found != null
        }
        val sign = found!!
        // the clause is downloaded and shown, and read to its end (the viewer's own callbacks: PdfRenderer has no JVM build)
        run { sign.docIndex == 1 }
        assertEquals("签署文件 (5/7)", sign.findViewById<TextView>(R.id.tv_electronic_sign_title_tpsl).text.toString())
        assertTrue(sign.findViewById<View>(R.id.pdfview_tpsl).isShown)
        sign.loadComplete(1)
        sign.onPageScrolled(0, 1f)
        // the customer scans the QR code on the phone and signs: the QR code moves to the recording, then the signed copy shows
        server.recording().customerSigns(sign.qrcodeId!!)
        val rescan = page.findViewById<View>(R.id.tv_qrcode_rescan_tpsl)
        run { rescan.isShown }
        rescan.performClick()
        assertTrue(page.findViewById<View>(R.id.ll_qr_code_tpsl).isShown)
        run { sign.signStatus == 2 && sign.docIndex == 1 }
        sign.loadComplete(1)
        sign.onPageScrolled(0, 1f)
        val finish = sign.findViewById<TextView>(R.id.tv_sign_finish_tpsl)
        assertEquals("确认签署完成", finish.text.toString())
        sign.findViewById<View>(R.id.cb_yinsixieyi).performClick()
        finish.performClick()
        assertEquals("签名完成", sign.findViewById<TextView>(R.id.tv_browse_success_tpsl).text.toString())
        assertEquals(listOf("确认投保 (6/7)", "结束语 (7/7)"), runSteps(page).filter { !it.startsWith("签署文件") })
        // the step's result holds the signature and the signed copy (the camera's dark frames may fail its same-frame check)
        val signed = page.results.single { it[0].stepName == "签署文件" }[0]
        assertEquals(true, signed.docSignResult)
        assertEquals("AY1001-TK", signed.docSignedList!!.single().docNum)
        assertTrue(server.recording().esigns.values.single().signedAt != null)
        page.findViewById<View>(R.id.tv_stop_recording_tpsl).performClick()
        run { page.isFinishing }
        assertEquals("K", policy.recordStatus)
    }

    /** Every check sees what it asks for and goes through the server's AI check: the page files the recording and uploads it by itself. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = [ShadowYuvImage::class])
    fun whenEveryCheckSeesWhatItAsksTheRecordingIsUploadedAtTheEnd() {
        sdkLogin()
        val server = AppRunner.server
        val policy = waiting()
        val answer = microphone()
        val log = server.speech().log
        val heard = log.size
        val checks = server.aiCheck().verdicts
        val faces = Picture(3)
        val pictures = mapOf("出示证件" to Picture(3, card = true), "出示保单" to Picture(3, code = "投保单 " + policy.risk[0]["riskName"]))
        val page = open(policy)
        startRecording(page, faces)
        val next = page.findViewById<View>(R.id.tv_next_step_tpsl)
        var step = ""
        run(240) {   // up to the applicant's answer; the title step goes on once the server read the title
            texts(page).firstOrNull { it.endsWith(")") && it.contains(" (") }?.substringBefore(" (")?.takeIf { it != step }?.let { step = it; show(pictures[it] ?: faces) }
            if (next.isShown && (step != "出示保单" || checks.any { it.startsWith("policytitle true") })) next.performClick()
            log.size > heard
        }
        answers(page, answer, heard)
        runSteps(page)
        assertEquals(emptyList<String>(), reasons(page).values.filter { it.isNotEmpty() })
        page.findViewById<View>(R.id.tv_stop_recording_tpsl).performClick()
        run(60) { policy.recordStatus == "D" }
        assertTrue(checks.toString(), listOf("face true", "idcard true", "policytitle true").all { c -> checks.any { it.startsWith(c) } })
        val zip = server.uploads().objects()["records/${policy.prtNo}/${policy.prtNo}.zip"]!!
        val names = java.util.zip.ZipInputStream(zip.inputStream()).use { z -> generateSequence { z.nextEntry?.name }.toList() }
        assertTrue(names.toString(), names.any { it.endsWith("video.mp4") })
    }

    /** Everyone is in the picture but the applicant does not answer: the question step fails for that reason alone. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = [ShadowYuvImage::class])
    fun anUnansweredQuestionFailsForThatReasonAlone() {
        sdkLogin()
        val page = open(waiting())
        startRecording(page, Picture(3))
        runSteps(page)
        assertEquals("原因: 未听到投保人肯定回答", reasons(page)["确认投保"])
    }

    /** The face check's picture has one face for the agent and the applicant: the server finds none for the applicant, and the recording's result keeps the failure. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = [ShadowYuvImage::class])
    fun aFaceCheckWithoutTheApplicantsFaceFails() {
        sdkLogin()
        val server = AppRunner.server
        val policy = waiting()
        val page = open(policy)
        startRecording(page, Picture(1))
        runSteps(page)
        page.findViewById<View>(R.id.tv_stop_recording_tpsl).performClick()
        run { page.isFinishing }
        assertTrue(server.aiCheck().verdicts.toString(), server.aiCheck().verdicts.contains("face false 未检测到${policy.appnt["name"]}的人脸"))
        val filed = app.getSharedPreferences("preview_result", 0).getString(policy.prtNo, null)!!
        assertTrue(filed, filed.contains("\"faceVCheck\":\"L\"") && filed.contains("人脸识别失败"))
        assertTrue(filed, filed.contains("黑屏或业务员与投被保人不同框"))   // one of the two people in the picture
    }
}

/** What the camera sees: a dark room with [faces] skin-coloured faces along the top, an ID card's front (a photo on it) in the middle, or a QR code of [code] across the middle band. */
private class Picture(val faces: Int, val card: Boolean = false, val code: String? = null) {
    fun nv21(w: Int, h: Int): ByteArray {
        val px = IntArray(w * h) { 0x141414 }
        fun fill(l: Int, t: Int, r: Int, b: Int, rgb: Int) { for (y in t until b) for (x in l until r) px[y * w + x] = rgb }
        for (i in 0 until faces) (w / 10 + i * w * 7 / 20).let { fill(it, h / 40, it + h / 5, h / 40 + h / 5, 0xE6AA8C) }
        if (card) {
            fill(w / 2 - h / 3, h * 7 / 24, w / 2 + h / 3, h * 17 / 24, 0xF5F5F5)
            fill(w / 2 - h / 3 + h / 36, h / 3, w / 2 - h / 3 + h / 36 + h * 11 / 72, h / 3 + h * 14 / 72, 0xE6AA8C)
        }
        if (code != null) {
            val qr = QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 0, 0, mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 0))
            val m = (h / 4 - 8) / (qr.width + 4)
            val l = w / 2 - (qr.width + 4) * m / 2
            val t = h / 2 - (qr.width + 4) * m / 2
            fill(l, t, l + (qr.width + 4) * m, t + (qr.width + 4) * m, 0xFFFFFF)
            for (y in 0 until qr.height) for (x in 0 until qr.width)
                if (qr[x, y]) fill(l + (x + 2) * m, t + (y + 2) * m, l + (x + 3) * m, t + (y + 3) * m, 0)
        }
        val out = ByteArray(w * h * 3 / 2)
        for (y in 0 until h) for (x in 0 until w) {
            val c = px[y * w + x]
            val r = c shr 16 and 255
            val g = c shr 8 and 255
            val b = c and 255
            out[y * w + x] = ((66 * r + 129 * g + 25 * b + 128 shr 8) + 16).toByte()
            if (y % 2 == 0 && x % 2 == 0) {
                out[w * h + y / 2 * w + x] = ((112 * r - 94 * g - 18 * b + 128 shr 8) + 128).toByte()
                out[w * h + y / 2 * w + x + 1] = ((-38 * r - 74 * g + 112 * b + 128 shr 8) + 128).toByte()
            }
        }
        return out
    }
}
