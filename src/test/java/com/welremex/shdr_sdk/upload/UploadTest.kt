package com.welremex.shdr_sdk.upload

import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.view.View
import android.widget.TextView
import com.example.common.bean.LocalVideoData
import com.example.common.bean.LocalVideoItemData
import com.example.common.bean.PreviewResult
import com.example.common.utils.MMKVUtil
import com.example.framework.testing.AppRunner
import com.example.framework.testing.awaitToast
import com.google.gson.Gson
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.main.ui.MainTabActivity
import com.welremex.shdr_sdk.record.RecordActivity
import com.example.framework.testing.clickInDialog
import com.example.framework.testing.passSmsCheck
import com.welremex.shdr_sdk.rtc.MeetingActivity
import com.welremex.shdr_sdk.sdkLogin
import com.welremex.shdr_sdk.service.model.RecordResult
import com.welremex.shdr_sdk.service.model.UploadPicture
import com.welremex.shdr_sdk.service.model.UploadVideo
import com.welremex.shdr_sdk.utils.Configs
import com.welremex.shdr_sdk.utils.MappingUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import stubserver.Policies
import java.io.File
import java.util.zip.ZipInputStream
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class UploadTest {
    private val app = RuntimeEnvironment.getApplication()

    /** A finished local recording as the record flow leaves it: its folder, the two preferences and the MMKV entry. */
    private fun recorded(contNo: String, videoBytes: Int, seconds: Int = 60): File {
        val ext = app.getExternalFilesDir("").toString()
        val dir = File(ext, System.currentTimeMillis().toString()).apply { mkdirs() }
        val video = File(dir, "video.mp4").apply { writeBytes(Random(7).nextBytes(videoBytes)) }
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.path), MediaMetadataRetriever.METADATA_KEY_DURATION, "${seconds * 1000}")
        app.getSharedPreferences("file_path", Context.MODE_PRIVATE).edit().putString(contNo, dir.path).commit()
        val points = arrayListOf(
            UploadPicture("p1.jpg", "人脸比对", "jpg", "P2", "common", 1, "S", null, 5, 12, 9, 12),
            UploadPicture("p2.jpg", "出示证件", "jpg", "P3", "idcard", 1, "F", "未识别到证件", 14, 20, 18, 20))
        val result = RecordResult(Configs.source, contNo, "24002", "AY6001", null,
            UploadVideo("", "2026-12-17 10:00:00", 60, "video.mp4", "mp4", "oss", ""), arrayListOf(), points, arrayListOf(),
            "$ext/$contNo.zip", "3.2.0", "", "Android", null, null, null, null, false, false)
        app.getSharedPreferences("preview_result", Context.MODE_PRIVATE).edit().putString(contNo, Gson().toJson(result)).commit()
        MMKVUtil.encode("localVideoPath", LocalVideoData(arrayListOf(LocalVideoItemData(contNo, dir.path,
            arrayListOf(PreviewResult("P2", "人脸比对", true, null), PreviewResult("P3", "出示证件", false, "未识别到证件"))))))
        return video
    }

    /** A policy of the seed agent that waits for its recording, made recorded here (the seeded one is uploaded by another test). */
    private fun recordedPolicy(remote: Boolean) = AppRunner.server.policies().policies.values
        .last { it.agentCode == "8611000001" && it.recordStatus == "W" && it.remote == remote && it.recordType != "POS-PS" }
        .apply { recordStatus = "K"; recordDateTime = "2026-12-17 10:00:00" }

    /** The upload page opened from the pending list (PendingFragment's extras), upload tapped. */
    private fun startUpload(policy: Policies.Policy) = open(policy).also { it.findViewById<View>(R.id.tv_start_upload_tpsl).performClick() }

    private fun open(policy: Policies.Policy, extras: Intent.() -> Unit = {}): UploadActivity {
        val sent = AppRunner.server.requests().size
        val page: UploadActivity = AppRunner.launch<UploadActivity>(Intent(app, UploadActivity::class.java).apply {   // as PendingFragment opens it
            putExtra("policy_num_list", policy.busiNum)
            putExtra("contNo", policy.prtNo)
            putExtra("record_time", policy.recordDateTime)
            putExtra("scan_date_time", policy.scanDateTime)
            putExtra("status", policy.recordStatus)
            putExtra("device_id", Configs.deviceId)
            putExtra("from", "pending")
            putExtra("applicant_name", policy.appnt["name"] as String)
            putExtra("applicant_gender", MappingUtils.mapGender(policy.appnt["gender"] as String))
            putExtra("record_type", policy.recordType)
            putExtra("face_from", "pending")
        }.apply(extras))
        AppRunner.idle { AppRunner.server.requests().drop(sent).count { "returnMessage" in it || "getConfig" in it } == 2 }
        AppRunner.idle(300)
        return page
    }

    @Test
    fun aLocalRecordingReachesTheStoreAndIsCommitted() {
        sdkLogin()
        val server = AppRunner.server
        val policy = server.policies().policies.values.first { it.recordStatus == "K" }
        val video = recorded(policy.prtNo, 3 * 1024 * 1024)
        val page = startUpload(policy)
        AppRunner.idle { ShadowDialog.getLatestDialog()?.isShowing == true }
        val warning = ShadowDialog.getLatestDialog()
        assertEquals("该视频上传可能质检不通过", warning.findViewById<TextView>(R.id.tv_warning_tpsl).text.toString())
        warning.findViewById<View>(R.id.tv_confirm_tpsl).performClick()

        AppRunner.idle(20000) { policy.recordStatus == "D" && !video.parentFile!!.exists() }
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.ll_upload_success).visibility)
        val archive = server.uploads().objects()["records/${policy.prtNo}/${policy.prtNo}.zip"]!!
        val entries = HashMap<String, ByteArray>()
        ZipInputStream(archive.inputStream()).use { z -> while (true) entries[(z.nextEntry ?: break).name] = z.readBytes() }
        assertArrayEquals(Random(7).nextBytes(3 * 1024 * 1024), entries.entries.first { it.key.endsWith("video.mp4") }.value)
        assertFalse(server.policies().list(server.store().agents[policy.agentCode], "0", null)
            .any { it["contNo"] == policy.prtNo })
    }

    @Test
    fun aRecordingOfTwoMegabytesOrLessIsNotSent() {
        sdkLogin()
        val policy = AppRunner.server.policies().policies.values.first { it.recordDateTime != null }   // the recorded one
        recorded(policy.prtNo, 2 * 1024 * 1024)
        val sent = AppRunner.server.requests().size
        startUpload(policy)
        assertEquals(app.getString(R.string.video_abnormal_tpsl), awaitToast())
        assertFalse(AppRunner.server.requests().drop(sent).any { it.contains("credentialToOss") })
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
        while (server.requests().none { "setRecordStatusUploading" in it && policy.prtNo in it } && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(5)
        }
        while (policy.recordStatus != "J" && System.currentTimeMillis() < end) Thread.sleep(5)
        synchronized(server.uploads()) {   // the store answers the PUT only after this
            val progress = page.findViewById<TextView>(R.id.tv_upload_progress_tpsl)
            AppRunner.idle(20000) { progress.isShown && progress.text.toString() != "上传中(0%)" }
            page.onBackPressed()
            clickInDialog(R.id.tv_confirm_tpsl)   // 视频上传中，确认终止上传并关闭页面吗？
        }
        val home = shadowOf(app).nextStartedActivity
        assertEquals(MainTabActivity::class.java.name, home.component!!.className)
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        AppRunner.idle(3000) { server.requests().any { "recordCommitment" in it && policy.prtNo in it } }
        assertEquals("J", policy.recordStatus)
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
        assertEquals("W", policy.recordStatus)
        assertFalse(video.exists())
        val next = shadowOf(app).nextStartedActivity
        assertEquals(RecordActivity::class.java.name, next.component!!.className)
        assertEquals("upload", next.getStringExtra("page_from"))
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
        AppRunner.idle { shadowOf(app).peekNextStartedActivity() != null }
        val next = shadowOf(app).nextStartedActivity
        assertEquals(MeetingActivity::class.java.name, next.component!!.className)
        assertEquals("upload", next.getStringExtra("page_from"))
        assertEquals(server.meeting().rooms.keys.last(), next.getIntExtra("roomId", 0))
        assertEquals("W", policy.recordStatus)
        assertTrue(page.isFinishing)
    }

    @Test
    fun aVideoShorterThanItsCheckpointsFailsTheCheckOnEntry() {
        sdkLogin()
        val policy = recordedPolicy(false)
        recorded(policy.prtNo, 3 * 1024 * 1024, seconds = 10)   // the last checkpoint is at 14 s
        open(policy) { putExtra("check_video", true) }
        AppRunner.idle { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_info_tpsl)?.isShown == true }
        assertEquals(app.getString(R.string.video_check_exception_tpsl) + "(2)",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_info_tpsl).text.toString())
        policy.apply { recordStatus = "W"; recordDateTime = null }
    }
}
