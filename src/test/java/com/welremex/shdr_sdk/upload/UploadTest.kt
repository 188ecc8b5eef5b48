/*
 * Robolectric tests of the upload page, run against the server AppRunner holds. A test logs in,
 * marks a waiting policy's recording finished on the server with recordedPolicy, and writes the
 * local video with recorded(). It then reaches the page through the main tab list as the agent
 * would (open) and, to upload, taps the upload chip (startUpload). Assertions read the page's
 * views and dialogs, the activities it starts, the requests the server logged and the policy's
 * recordStatus. Some tests restore policies through the function keepPolicyStates returns; others
 * set the policy back to W by hand.
 */
package com.welremex.shdr_sdk.upload

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.framework.testing.AppRunner
import com.example.framework.testing.findAll
import com.example.framework.testing.awaitToast
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.main.ui.MainTabActivity
import com.welremex.shdr_sdk.record.RecordActivity
import com.example.framework.testing.clickInDialog
import com.example.framework.testing.passSmsCheck
import com.welremex.shdr_sdk.rtc.MeetingActivity
import com.welremex.shdr_sdk.recorded
import com.welremex.shdr_sdk.sdkLogin
import com.welremex.shdr_sdk.utils.Configs
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubserver.Policies
import java.util.zip.ZipInputStream
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")   // every row of the pending list laid out
class UploadTest {
    private val app = RuntimeEnvironment.getApplication()

    /** A policy of the seed agent that waited for its recording, recorded on the device named as the app reports it. */
    private fun recordedPolicy(remote: Boolean, deviceId: String = Configs.deviceId) = AppRunner.server.let { server ->
        server.policies().policies.values
            .last { it.agentCode == "8611000001" && it.recordStatus == "W" && it.remote == remote && it.recordType != "POS-PS" }
            .also { server.recording().finish(server.store().agents[it.agentCode], it.busiNum, "2026-12-17 10:00:00", deviceId) }
    }

    /** The upload page as the agent opens it: the SDK's pending list, its 上传 chip and the policy's row; upload tapped. */
    private fun startUpload(policy: Policies.Policy) = open(policy).also { it.findViewById<View>(R.id.tv_start_upload_tpsl).performClick() }

    /**
     * Goes through the main tab list, its upload tab and the row whose policy number equals prtNo.
     * extras edits the intent the list started before it is launched. Returns once the page has
     * sent two requests naming returnMessage or getConfig and has run a little longer.
     */
    private fun open(policy: Policies.Policy, extras: Intent.() -> Unit = {}): UploadActivity {
        AppRunner.grantAllPermissions()
        val list = AppRunner.launch<MainTabActivity>(Intent(app, MainTabActivity::class.java))
        AppRunner.idle { "陈晓" in AppRunner.visibleTexts(list) }
        list.findViewById<View>(R.id.tab_upload_tpsl).performClick()
        AppRunner.idle(0)
        var row = findAll(list.window.decorView).first { it.id == R.id.tv_policy_num_tpsl && (it as TextView).text.toString() == policy.prtNo }
        // The match is a TextView inside the row; climbing to the view whose parent is the
        // RecyclerView makes the click land on the row item itself.
        while (row.parent !is RecyclerView) row = row.parent as View
        row.performClick()
        // Counting requests before the launch keeps the wait below to those the page sends.
        val sent = AppRunner.server.requests().size
        val page: UploadActivity = AppRunner.launch(shadowOf(app).nextStartedActivity.apply(extras))
        AppRunner.idle { AppRunner.server.requests().drop(sent).count { "returnMessage" in it || "getConfig" in it } == 2 }
        AppRunner.idle(300)
        return page
    }

    @Test
    fun aLocalRecordingReachesTheStoreAndIsCommitted() {
        sdkLogin()
        val server = AppRunner.server
        val restore = AppRunner.keepPolicyStates()
        val elsewhere = open(recordedPolicy(false, deviceId = "another-phone"))   // neither upload nor re-record here
        // A recording finished under another device id gets the other-device notice and no
        // re-record button.
        assertTrue("该视频在其他设备录制" in AppRunner.visibleTexts(elsewhere))
        assertEquals(View.GONE, elsewhere.findViewById<View>(R.id.tv_re_record_tpsl).visibility)
        val policy = recordedPolicy(false)
        // 3 MiB passes the size check the next test probes. The archive check below expects
        // video.mp4 to hold exactly the bytes Random(7) yields for that size.
        val video = recorded(policy.prtNo, 3 * 1024 * 1024)
        val page = startUpload(policy)
        AppRunner.idle { ShadowDialog.getLatestDialog()?.isShowing == true }
        val warning = ShadowDialog.getLatestDialog()
        assertEquals("该视频上传可能质检不通过", warning.findViewById<TextView>(R.id.tv_warning_tpsl).text.toString())
        warning.findViewById<View>(R.id.tv_confirm_tpsl).performClick()

        // Done means the server set the policy to D and the video's whole folder is gone, not only
        // the file.
        AppRunner.idle(20000) { policy.recordStatus == "D" && !video.parentFile!!.exists() }
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.ll_upload_success).visibility)
        val archive = server.uploads().objects()["records/${policy.prtNo}/${policy.prtNo}.zip"]!!
        val entries = HashMap<String, ByteArray>()
        // Reads every entry into a map of name to bytes; nextEntry gives null after the last
        // entry, which ends the loop.
        ZipInputStream(archive.inputStream()).use { z -> while (true) entries[(z.nextEntry ?: break).name] = z.readBytes() }
        assertArrayEquals(Random(7).nextBytes(3 * 1024 * 1024), entries.entries.first { it.key.endsWith("video.mp4") }.value)
        assertFalse(server.policies().list(server.store().agents[policy.agentCode], "0", null)
            .any { it["contNo"] == policy.prtNo })
        restore()
    }

    @Test
    fun aRecordingOfTwoMegabytesOrLessIsNotSent() {
        sdkLogin()
        val restore = AppRunner.keepPolicyStates()
        val policy = recordedPolicy(false)
        // Exactly 2 MiB is the boundary case: it is refused, while 3 MiB in the other tests is
        // sent.
        recorded(policy.prtNo, 2 * 1024 * 1024)
        val sent = AppRunner.server.requests().size
        startUpload(policy)
        assertEquals(app.getString(R.string.video_abnormal_tpsl), awaitToast())
        // No credentialToOss request after the tap shows the refusal comes before the upload
        // starts.
        assertFalse(AppRunner.server.requests().drop(sent).any { it.contains("credentialToOss") })
        restore()
    }

    @Test
    fun leavingDuringTheUploadStopsIt() {
        sdkLogin()
        val server = AppRunner.server
        val policy = recordedPolicy(false)
        recorded(policy.prtNo, 3 * 1024 * 1024)
        val page = startUpload(policy)
        AppRunner.idle { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_confirm_tpsl)?.isShown == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm_tpsl).performClick()
        // the page runs until it reports the upload, so that it starts the archive's PUT only when the store is held
        val end = System.currentTimeMillis() + 20000
        // Pumps the main looper in 5 ms steps until the page reports this policy as uploading. The
        // deadline in end is shared with the next loop, so the two loops together get 20 s and
        // simply stop when it passes.
        while (server.requests().none { "setRecordStatusUploading" in it && policy.prtNo in it } && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(5)
        }
        // Then waits, without pumping, for the server to move the policy to J.
        while (policy.recordStatus != "J" && System.currentTimeMillis() < end) Thread.sleep(5)
        synchronized(server.uploads()) {   // the store answers the PUT only after this
            val progress = page.findViewById<TextView>(R.id.tv_upload_progress_tpsl)
            // A figure past 0% means the back press lands while the upload is under way.
            AppRunner.idle(20000) { progress.isShown && progress.text.toString() != "上传中(0%)" }
            page.onBackPressed()
            clickInDialog(R.id.tv_confirm_tpsl)   // 视频上传中，确认终止上传并关闭页面吗？
        }
        val home = shadowOf(app).nextStartedActivity
        assertEquals(MainTabActivity::class.java.name, home.component!!.className)
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        // The stopped upload still sends recordCommitment for this policy, and the status stays J.
        AppRunner.idle(3000) { server.requests().any { "recordCommitment" in it && policy.prtNo in it } }
        assertEquals("J", policy.recordStatus)
        // No keepPolicyStates in this test, so the policy is reset by hand.
        policy.apply { recordStatus = "W"; recordDateTime = null }
    }

    @Test
    fun reRecordingOnSiteDropsTheVideoAndStartsTheRecordingScreen() {
        sdkLogin()
        val server = AppRunner.server
        val policy = recordedPolicy(false)
        val video = recorded(policy.prtNo, 3 * 1024 * 1024)
        val page = open(policy)
        page.findViewById<View>(R.id.tv_re_record_tpsl).performClick()
        clickInDialog(R.id.tv_top_tpsl)   // 现场重录
        passSmsCheck()   // the seed agent proves who she is by SMS
        // On-site re-recording puts the policy back to W and deletes the video.
        assertEquals("W", policy.recordStatus)
        assertFalse(video.exists())
        val next = shadowOf(app).nextStartedActivity
        assertEquals(RecordActivity::class.java.name, next.component!!.className)
        assertEquals("upload", next.getStringExtra("page_from"))
        // The recording screen gets the old video's folder and the newest server session, and the
        // upload page finishes.
        assertEquals(video.parent, next.getStringExtra("dir_path"))
        assertEquals(server.policies().sessions.keys.last(), next.getStringExtra("session_id"))
        assertTrue(page.isFinishing)
    }

    @Test
    fun reRecordingRemotelyOpensARoomAndTheMeeting() {
        sdkLogin()
        val server = AppRunner.server
        val policy = recordedPolicy(true)
        recorded(policy.prtNo, 3 * 1024 * 1024)
        val page = open(policy)
        page.findViewById<View>(R.id.tv_re_record_tpsl).performClick()
        clickInDialog(R.id.tv_middle_tpsl)   // 远程重录
        passSmsCheck()   // the room asks for the same check
        // Unlike the on-site case, the meeting starts only after later main-looper work, so the
        // test waits for it.
        AppRunner.idle { shadowOf(app).peekNextStartedActivity() != null }
        val next = shadowOf(app).nextStartedActivity
        assertEquals(MeetingActivity::class.java.name, next.component!!.className)
        assertEquals("upload", next.getStringExtra("page_from"))
        // roomId must be the last room the server's meeting part created.
        assertEquals(server.meeting().rooms.keys.last(), next.getIntExtra("roomId", 0))
        assertEquals("W", policy.recordStatus)
        assertTrue(page.isFinishing)
    }

    @Test
    fun aVideoShorterThanItsCheckpointsFailsTheCheckOnEntry() {
        sdkLogin()
        val policy = recordedPolicy(false)
        recorded(policy.prtNo, 3 * 1024 * 1024, seconds = 10)   // the last checkpoint is at 14 s
        // check_video is put on the intent before launch and makes the page check the video on
        // entry.
        open(policy) { putExtra("check_video", true) }
        AppRunner.idle { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_info_tpsl)?.isShown == true }
        assertEquals(app.getString(R.string.video_check_exception_tpsl) + "(2)",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_info_tpsl).text.toString())
        policy.apply { recordStatus = "W"; recordDateTime = null }
    }
}
