package com.welremex.shdr_sdk.rtc

import android.app.Activity
import android.app.Instrumentation
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.framework.testing.AppRunner
import com.example.framework.testing.awaitToast
import com.example.framework.testing.findAll
import com.example.common.bean.LocalVideoData
import com.example.common.utils.MMKVUtil
import com.example.home.ui.RemoteSceneSelectionActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.tencent.trtc.TRTCCloud
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.rtc.model.meeting.TRTCMeeting
import com.welremex.shdr_sdk.record.ui.IDMaskView
import com.welremex.shdr_sdk.rtc.ui.MeetingMemberView
import com.welremex.shdr_sdk.rtc.ui.MeetingVideoView
import com.welremex.shdr_sdk.rtc.ui.RemoteSignView
import com.welremex.shdr_sdk.sdkLogin
import com.welremex.shdr_sdk.trial.TrialActivity
import com.welremex.shdr_sdk.service.model.RecordResult
import com.welremex.shdr_sdk.utils.Configs
import com.welremex.shdr_sdk.utils.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.sin

/** Remote recording: scene choice, the meeting, a customer joining, the recording start, the first steps, the upload, leaving. */
@RunWith(RobolectricTestRunner::class)
class MeetingTest {
    private val app = RuntimeEnvironment.getApplication()
    /** The policies' states before the test: what the meeting files and uploads is put back for later tests. */
    private val putBack = AppRunner.keepPolicyStates()

    @After
    fun putThePoliciesBack() {
        putBack()
        TRTCCloud.sharedInstance(app).exitRoom()   // the meeting's microphone stops with the room
    }

    private fun texts(a: Activity) = AppRunner.visibleTexts(a)

    private fun messages(roomId: Int) = AppRunner.server.meeting().rooms[roomId]!!.messages.map { "${it["msgType"]} ${it["msgBody"]}" }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the customer's picture is drawn for the ID check
    fun customerJoinsRecordingRunsStepsAndLeavingGoesHome() {
        sdkLogin()
        val server = AppRunner.server
        val agent = server.store().agentForToken(Configs.accessToken)
        // what MattersNeedingAttentionActivity does before the scene choice: the room, then the TRTC login
        val room = server.meeting().createRoom(agent, """{"busiNums":"B00000001","recordType":"NB","participants":[]}""")
        val roomId = room["roomId"] as Int
        var login = -1
        TRTCMeeting.sharedInstance(app).login(room["sdkAppId"] as Int, room["userId"] as String, room["userSign"] as String) { c, _ -> login = c }
        assertEquals(0, login)
        val scenes = AppRunner.launch<RemoteSceneSelectionActivity>(Intent(app, RemoteSceneSelectionActivity::class.java)
            .putStringArrayListExtra("policy_num_list", arrayListOf("B00000001")).putExtra("roomId", roomId)
            .putExtra("userId", room["userId"] as String).putExtra("record_type", "NB").putExtra("dir_path", "${app.filesDir}/meeting")
            .putExtra("rtc_config", """{"on":true,"agent":true,"holder":true,"insured":true,"guardian":false,"holderguardian":false,"scenes":["投保人与被保人为同一人，业务员与投保人异地"]}"""))
        val list = scenes.findViewById<RecyclerView>(com.example.home.R.id.rvSelectRemoteType)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        findAll(list).first { it is TextView && it.text == "投保人与被保人为同一人，业务员与投保人异地" }.performClick()

        // the agent's place goes to the room with the script request and shows on the agent's tile
        AppRunner.grantAllPermissions()
        shadowOf(app.getSystemService(LocationManager::class.java)).apply {
            setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = 39.9; longitude = 116.4 })
        }
        val meeting = AppRunner.launchNext<MeetingActivity>()!!
        val start = meeting.findViewById<View>(R.id.ll_start_record_tpsl)
        AppRunner.idle { start.isShown }
        assertTrue(texts(meeting).toString(), texts(meeting).containsAll(listOf("邀请客户", "开始录制", "北纬39.90,东经116.40")))

        // recording needs a customer in the room who passed the identity check
        start.performClick()
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        assertEquals("客户尚未进入房间", awaitToast())

        server.meeting().join(roomId, "c1", "陈晓", "110101198001010011", 2).verified = true
        server.meeting().setGeo(roomId, "c1", 31.23, 121.47)
        TRTCCloud.sharedInstance(app).addRemoteUser("c1")
        AppRunner.idle { "北纬31.23,东经121.47" in texts(meeting) }

        start.performClick()
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        var consent: Intent? = null   // the screen-capture consent (the first entry is the meeting's own start)
        AppRunner.idle { shadowOf(meeting).nextStartedActivityForResult?.takeIf { it.requestCode >= 0 }?.also { consent = it.intent } != null }
        shadowOf(meeting).receiveResult(consent, Activity.RESULT_OK, Intent())
        assertTrue(shadowOf(app).nextStartedService.action!!.endsWith("REMOTE"))
        val next = meeting.findViewById<View>(R.id.tv_next_step_tpsl)
        AppRunner.idle { next.isShown }
        assertTrue(texts(meeting).toString(), "身份介绍 (1/6)" in texts(meeting))
        assertEquals(6, (server.meeting().rooms[roomId]!!.talkInfos).asJsonArray.size())

        next.performClick()
        AppRunner.idle { next.isShown && "人脸比对 (2/6)" in texts(meeting) }
        AppRunner.idle(300)
        val sent = messages(roomId)
        assertTrue(sent.toString(), sent.containsAll(listOf("control {\"command\":2}", "cr {\"pointID\":\"P2\",\"role\":2}")))
        assertTrue(sent.toString(), sent.any { it.startsWith("talk {\"pointID\":\"P1\"") } && sent.any { it.startsWith("talk {\"pointID\":\"P2\"") })

        // the ID step enlarges the customer's picture under the ID frame; she holds up her certificate and, once it is seen,
        // the frame closes: no step fails, so the finish uploads at once
        next.performClick()
        AppRunner.idle { next.isShown && "出示证件 (3/6)" in texts(meeting) }
        val idFrame = { findAll(meeting.window.decorView).any { it is IDMaskView } }
        assertTrue(idFrame())
        findAll(meeting.findViewById(R.id.ll_meeting_member)).filterIsInstance<MeetingVideoView>().first { !it.isSelfView() }.addView(object : View(app) {
            override fun onDraw(c: Canvas) {   // a work certificate held upright, black on white
                c.drawColor(Color.WHITE)
                c.drawRect(width / 2f - 0.2f * height, 0.255f * height, width / 2f + 0.2f * height, 0.745f * height, Paint())
            }
        })
        AppRunner.idle(20000) { ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); !idFrame() }
        assertFalse(idFrame())
        // the remaining steps, then the finish: the customer is told, the recording stops and the server hears of it
        for (n in 4..5) {
            next.performClick()
            AppRunner.idle { next.isShown && texts(meeting).any { it.endsWith("($n/6)") } }
        }
        // the question step: the speech socket asks for the applicant's answer; she answers (a tone of 1 s in the
        // microphone the meeting streams), the result shows and goes to the customer, and the step passes
        val answer = AtomicInteger()
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInDirectBuffer(buffer: ByteBuffer, sizeInBytes: Int, isBlocking: Boolean): Int {
                val pcm = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN)
                for (i in 0 until sizeInBytes / 2) pcm.putShort(i * 2, if (answer.get() > 0) (8000 * sin(i * 0.17)).toInt().toShort() else 0)
                answer.addAndGet(-sizeInBytes)
                return sizeInBytes / 2 * 2
            }
        })
        val log = server.speech().log
        val applicant = server.policies().policies["B00000001"]!!.appnt["name"]
        AppRunner.idle { log.any { "\"name\":\"$applicant\"" in it && "\"expectedAnswer\":\"YES\"" in it } }
        AppRunner.idle(300)   // the socket's "speak now" reaches the meeting, which streams its audio
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)   // she takes a moment: the check of who is in the picture runs again meanwhile
        answer.set(96000)     // 1 s at 48 kHz
        AppRunner.idle(20000) { messages(roomId).any { it.startsWith("sr ") } }
        assertTrue(messages(roomId).toString(), messages(roomId).any { it.startsWith("sr {\"pointId\":\"P5\"") && "\"success\":true" in it })
        assertTrue(texts(meeting).toString(), "回答1.0秒" in texts(meeting))
        next.performClick()
        AppRunner.idle { next.isShown && texts(meeting).any { it.endsWith("(6/6)") } }
        // the screen recorder writes no video on this host (no encoder): the test puts the file where it writes it
        java.io.File("${app.filesDir}/meeting").apply { mkdirs() }.resolve("video.mp4").writeBytes(ByteArray(4096) { it.toByte() })
        next.performClick()
        AppRunner.idle { server.requests().any { "recordCompletion" in it } && "control {\"command\":3}" in messages(roomId) }
        assertTrue(messages(roomId).toString(), "control {\"command\":3}" in messages(roomId))
        assertTrue(server.requests().any { it.startsWith("POST /api/interface/AppRecordController/recordCompletion") })
        // the pre-check of the recording: every step passed
        val filed = server.policies().policies["B00000001"]!!.prtNo
        AppRunner.idle { filed in server.recording().preChecks }
        assertEquals("Y", server.recording().preChecks[filed]!!["result"])

        // upload now: the archive reaches the object store and the commitment marks the policy uploaded
        val policy = server.policies().policies["B00000001"]!!
        AppRunner.idle(20000) { policy.recordStatus == "D" }
        assertTrue(server.uploads().objects().containsKey("records/${policy.prtNo}/${policy.prtNo}.zip"))

        meeting.findViewById<View>(R.id.iv_close_tpsl).performClick()
        AppRunner.idle { meeting.isFinishing }
        assertEquals("com.example.framework.start.MainActivity", shadowOf(app).nextStartedActivity.action)
        // the screen goes, and with it the check of who is in the picture
        Instrumentation().callActivityOnDestroy(meeting)
        val checks = ShadowLog.getLogsForTag("inCameraTask").size
        repeat(3) { ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS); Thread.sleep(300) }
        assertEquals(checks, ShadowLog.getLogsForTag("inCameraTask").size)
    }

    /** A room and its meeting, opened as the scene choice opens it; answers the meeting once its first page shows. */
    private fun openMeeting(busiNum: String = "B00000001", from: String = "default", docShow: String? = null): Pair<MeetingActivity, Int> {
        sdkLogin()
        val agent = AppRunner.server.store().agentForToken(Configs.accessToken)
        val room = AppRunner.server.meeting().createRoom(agent, """{"busiNums":"$busiNum","recordType":"NB","participants":[]}""")
        TRTCMeeting.sharedInstance(app).login(room["sdkAppId"] as Int, room["userId"] as String, room["userSign"] as String) { _, _ -> }
        val meeting = AppRunner.launch<MeetingActivity>(Intent(app, MeetingActivity::class.java)
            .putStringArrayListExtra("policy_num_list", arrayListOf(busiNum)).putExtra("roomId", room["roomId"] as Int)
            .putExtra("userId", room["userId"] as String).putExtra("record_type", "NB").putExtra("customer_slide", true).putExtra("from", from)
            .putExtra("dir_path", "${app.filesDir}/meeting").putExtra("docShow_config", docShow))
        AppRunner.idle { meeting.findViewById<View>(R.id.ll_start_record_tpsl).isShown }
        return meeting to room["roomId"] as Int
    }

    @Test
    fun inviteOverWeChatKickAndScrollAuthority() {
        val (meeting, roomId) = openMeeting()
        val server = AppRunner.server
        // the invitation card comes from the room; no WeChat app is installed here, so the share reports it
        meeting.findViewById<View>(R.id.tv_invite_meeting_tpsl).performClick()
        assertEquals("微信分享失败", awaitToast())
        assertTrue(server.requests().any { it.startsWith("POST /shdr/api/v1/rtc/app/share") && "\"roomId\":$roomId" in it })

        // a customer who has not passed the identity check enters (the TRTC stand-in outlives a test: a new id): the readiness query says so
        server.meeting().join(roomId, "k1", "陈晓", "110101198001010011", 2)
        TRTCCloud.sharedInstance(app).addRemoteUser("k1")
        assertEquals("陈晓尚未完成身份核验", awaitToast())
        val tiles = { findAll(meeting.findViewById(R.id.ll_meeting_member)).filterIsInstance<MeetingMemberView>() }
        assertEquals(2, tiles().size)

        // tapping the customer's tile hands the document-scroll authority over
        val tile = tiles()[1]
        tile.performClick()
        AppRunner.idle { server.meeting().rooms[roomId]!!.slideUser != null }
        assertEquals("k1", server.meeting().rooms[roomId]!!.slideUser)
        assertTrue(tile.findViewById<View>(R.id.iv_transfer_authority_tpsl).isShown)

        // the delete icon sends the customer out of the room and the tile goes
        tile.findViewById<View>(R.id.iv_delete_user_tpsl).performClick()
        AppRunner.idle { tiles().size == 1 }
        assertEquals(1, tiles().size)
        assertTrue("k1" !in server.meeting().rooms[roomId]!!.members)
    }

    /**
     * A checked customer [customer] joins and stays; the agent records every step to the end, passing the ID step by Next.
     * [drive] may play a step itself (true when it did).
     */
    private fun recordToTheEnd(meeting: MeetingActivity, roomId: Int, customer: String, steps: Int = 6, drive: (Int) -> Boolean = { false }) {
        AppRunner.server.meeting().join(roomId, customer, "陈晓", "110101198001010011", 2).verified = true
        TRTCCloud.sharedInstance(app).addRemoteUser(customer)
        AppRunner.idle(300)
        meeting.findViewById<View>(R.id.ll_start_record_tpsl).performClick()
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        var consent: Intent? = null
        AppRunner.idle { shadowOf(meeting).nextStartedActivityForResult?.takeIf { it.requestCode >= 0 }?.also { consent = it.intent } != null }
        shadowOf(meeting).receiveResult(consent, Activity.RESULT_OK, Intent())
        val next = meeting.findViewById<View>(R.id.tv_next_step_tpsl)
        for (n in 1..steps) {
            if (drive(n)) continue
            AppRunner.idle { next.isShown && texts(meeting).any { it.endsWith("($n/$steps)") } }
            if (n == steps) java.io.File("${app.filesDir}/meeting").apply { mkdirs() }.resolve("video.mp4").writeBytes(ByteArray(4096) { it.toByte() })
            next.performClick()
        }
    }

    @Test
    fun aTrialMeetingIsReportedAndFilesNothing() {
        val server = AppRunner.server
        val trial = server.policies().policies.values.first { it.recordStatus == "T" && it.agentCode == "8611000001" }
        val (meeting, roomId) = openMeeting(trial.busiNum, from = "trial")
        val sent = server.requests().size
        recordToTheEnd(meeting, roomId, "t1")
        AppRunner.idle { server.recording().trials.any { it.startsWith(trial.busiNum + " ") } }
        AppRunner.idle { shadowOf(app).peekNextStartedActivity()?.component?.className == TrialActivity::class.java.name }
        assertEquals(TrialActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals("T", trial.recordStatus)
        assertTrue(server.requests().drop(sent).none { "recordCompletion" in it || "savePreCheck" in it })
    }

    @Test
    fun anIdStepWithNoIdShownFailsAndTheRecordingWaitsInTheUploadList() {
        val server = AppRunner.server
        val policy = server.policies().policies["B00000001"]!!
        val (meeting, roomId) = openMeeting()
        val sent = server.requests().size
        recordToTheEnd(meeting, roomId, "f1")
        AppRunner.idle { server.recording().preChecks[policy.prtNo]?.get("result") == "N" }
        assertEquals("K", policy.recordStatus)
        // the question was not answered either
        assertEquals(mapOf("result" to "N", "desc" to "未识别到证件,未听到投保人肯定回答"), server.recording().preChecks[policy.prtNo])
        AppRunner.idle { meeting.isFinishing }
        val saved = MMKVUtil.decodeParcelable("localVideoPath", LocalVideoData::class.java)!!.items.single { it.contNo == policy.prtNo }
        assertEquals(listOf(true, true, false, true, false, true), saved.results.map { it.isPass })
        val kept = Gson().fromJson(SPUtils.getPreviewResult(app, policy.prtNo), RecordResult::class.java)   // for its upload
        assertEquals(6, kept.newPictures.size)
        assertTrue(server.requests().drop(sent).none { "credentialToOss" in it })
    }

    /** Runs the main looper's clock on (the sign view polls the server on timers) until [done]. */
    private fun until(done: () -> Boolean) = AppRunner.idle(30000) { ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); done() }

    @Test
    fun theCustomerReadsAndSignsTheDocumentsOfTheSignStepAndTheRecordingGoesOn() {
        val server = AppRunner.server
        val policy = server.policies().policies.values.first { p -> p.recordStatus == "W" && p.risk.any { it["isNewRisk"] == "Y" } }
        val clauses = policy.risk.filter { it["isNewRisk"] == "Y" }.map { "${it["riskType"]}-TK" }
        val esigns = server.recording().esigns.keys.toSet()
        val (meeting, roomId) = openMeeting(policy.busiNum, docShow = """{"on":true,"signOnShow":{"local":false,"rtc":false}}""")
        val sent = { type: String -> server.meeting().rooms[roomId]!!.messages.filter { it["msgType"] == type }.map { it["msgBody"] as JsonObject } }
        recordToTheEnd(meeting, roomId, "s1", 7) { n ->
            if (n != 5) return@recordToTheEnd false
            var found: RemoteSignView? = null
            AppRunner.idle { found = findAll(meeting.findViewById(R.id.rl_root_tpsl)).filterIsInstance<RemoteSignView>().firstOrNull(); found != null }
            val sign = found!!
            val loading = sign.findViewById<View>(R.id.ll_loading_dialog_tpsl)
            // the QR code and the clause go to the customer; the clause is downloaded and shown (the viewer's own
            // callbacks: PdfRenderer has no JVM build), read to its end, and the customer's screen follows
            until { sent("doc").size == 1 && !loading.isShown }
            assertEquals("签署文件 (5/7)", sign.findViewById<TextView>(R.id.tv_electronic_sign_title_tpsl).text.toString())
            assertEquals(clauses, sent("doc").map { it["docInfo"].asJsonObject["docNum"].asString })
            assertTrue(sign.findViewById<View>(R.id.pdfview_tpsl).isShown)
            sign.loadComplete(1)
            sign.onPageScrolled(0, 1f)
            until { sent("progress").isNotEmpty() }
            assertEquals("[100]", sent("progress")[0]["readPercent"].toString())
            // the customer scans the code of the sign message and signs on the phone: the signed copy is sent and shown
            server.recording().customerSigns(sent("sign")[0]["qrcodeId"].asString)
            until { sent("doc").size == 2 && !loading.isShown }
            assertTrue(sent("doc")[1]["signDoc"].asBoolean)
            sign.loadComplete(1)
            sign.onPageScrolled(0, 1f)
            val finish = sign.findViewById<TextView>(R.id.tv_sign_finish_tpsl)
            assertEquals("确认签署完成", finish.text.toString())
            finish.performClick()
            assertEquals("签名完成", sign.findViewById<TextView>(R.id.tv_browse_success_tpsl).text.toString())
            until { texts(meeting).any { it.endsWith("(6/7)") } }
            true
        }
        AppRunner.idle { policy.recordStatus == "K" }   // filed (the ID step, passed by Next with no ID shown, failed)
        assertEquals("K", policy.recordStatus)
        val signed = meeting.results.single { it[0].stepName == "签署文件" }[0]
        assertTrue(signed.isPass && signed.docSignResult == true)
        assertEquals(clauses, signed.docSignedList!!.map { it.docNum })
        assertTrue(server.recording().esigns.values.last().signedAt != null)
        server.recording().esigns.keys.retainAll(esigns)
    }
}
