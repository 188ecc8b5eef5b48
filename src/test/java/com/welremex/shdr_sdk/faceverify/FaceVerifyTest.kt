/*
 * Robolectric tests of the face check screen. The record helper builds the record screen as a
 * separate activity and writes a clip naming a face from the server's face table into the file it
 * records to. It runs the countdown and hands the result back to the check. The agent's own face
 * is expected to pass; anyone else's fails, and then, where allowed, the SMS code lets the agent
 * record. Each test sets the agent's check type on the shared server and resets it to 2 in
 * finally.
 */
package com.welremex.shdr_sdk.faceverify

import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.media.CamcorderProfile
import android.view.View
import com.example.framework.testing.AppRunner
import com.example.framework.testing.findAll
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.detail.RoleEntity
import com.welremex.shdr_sdk.faceverify.record.FaceVerifyRecordActivity
import com.welremex.shdr_sdk.record.RecordActivity
import com.example.framework.testing.clickInDialog
import com.welremex.shdr_sdk.rectify.openRectify
import com.example.framework.testing.typeSmsCode
import com.welremex.shdr_sdk.rtc.MeetingActivity
import com.welremex.shdr_sdk.sdkLogin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamcorderProfile
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowLooper
import stubserver.Meeting
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FaceVerifyTest {
    /**
     * The server is shared by all tests, which is why every test restores the check type it
     * changes.
     */
    private val server = AppRunner.server
    private val app = RuntimeEnvironment.getApplication()

    /** Taps the last shown view with [id] (the fail view lies over the guide view). */
    private fun tap(activity: Activity, id: Int) = findAll(activity.window.decorView).last { it.id == id && it.isShown }.performClick()

    /** Records on the record screen; the recorder writes no frames here, so the clip fills the file it records to. */
    private fun record(face: FaceVerifyActivity, clip: String) {
        // Starting the check asks for the record screen for a result, and its request intent is
        // read from the shadow.
        tap(face, R.id.tv_start_face_verify_tpsl)
        val request = shadowOf(face).nextStartedActivityForResult
        // Built and set up with that intent, as Android would start it.
        val recorder = Robolectric.buildActivity(FaceVerifyRecordActivity::class.java, request.intent).setup().get()
        recorder.findViewById<View>(R.id.iv_record_status_tpsl).performClick()
        // The newest file, taken as the greatest name, gets the clip text in place of video
        // frames.
        File(recorder.getExternalFilesDir(""), "faceVerify").listFiles()!!.maxBy { it.name }.writeText(clip)
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)   // the 3-second countdown; each tick's redraw adds a frame here
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        // The message carries the latest toast and the finishing flag, to tell why no OK result
        // was set.
        assertEquals(com.example.framework.testing.latestToast() + recorder.isFinishing, Activity.RESULT_OK, shadowOf(recorder).resultCode)
        shadowOf(face).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(recorder).resultIntent)
        clickInDialog(R.id.tv_confirm_tpsl)
        // Returns once the check either starts the next screen or shows the failure text.
        AppRunner.idle { shadowOf(app).peekNextStartedActivity() != null || "人脸认证未通过" in AppRunner.visibleTexts(face) }
    }

    /** The device: a back and a front camera, the back one with a 480p profile. */
    private fun cameras() {
        // Id 0 faces back and id 1 faces front, matching Camera.CameraInfo's facing constants.
        for (id in 0..1) ShadowCamera.addCameraInfo(id, Camera.CameraInfo().apply { facing = id })
        // 720x480 video at 30 fps with mono 44.1 kHz audio, enough for the recorder to configure
        // itself.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
            ShadowCamcorderProfile.createProfile(3, CamcorderProfile.QUALITY_480P, 2, 2, 2_000_000, 30, 720, 480, 3, 96_000, 44_100, 1))
    }

    /** The face check that the rectify screen opens when the agent's check is of [checkType]. */
    private fun openFaceCheck(checkType: Int): FaceVerifyActivity {
        cameras()
        // Set before the rectify screen opens, because the check type decides which options its
        // dialog offers.
        server.policies().checkTypes["8611000001"] = checkType
        openRectify().findViewById<View>(R.id.tv_record_tpsl).performClick()
        clickInDialog(R.id.tv_face_verify_tpsl)
        return AppRunner.launchNext<FaceVerifyActivity>()!!
    }

    @Test
    fun theAgentsClipPassesAnotherPersonsFails() {
        val faces = server.rectify().faces
        try {
            val face = openFaceCheck(1)

            // Any entry other than the agent's serves as the stranger's face.
            record(face, "clip of " + faces.entries.first { it.key != "8611000001" }.value)
            assertTrue(AppRunner.visibleTexts(face).contains("人脸认证未通过"))

            record(face, "clip of " + faces.getValue("8611000001"))
            val next = shadowOf(app).nextStartedActivity
            assertEquals(RecordActivity::class.java.name, next.component!!.className)
            assertEquals("rectify", next.getStringExtra("page_from"))
            assertTrue(face.isFinishing)
        } finally {
            server.policies().checkTypes["8611000001"] = 2
        }
    }

    @Test
    fun afterAFailedFaceCheckTheSmsCodeLetsTheAgentRecord() {
        try {
            val face = openFaceCheck(3)   // face or SMS
            record(face, "clip of someone else")
            tap(face, R.id.tv_send_sms_tpsl)
            typeSmsCode()
            val next = shadowOf(app).nextStartedActivity
            assertEquals(RecordActivity::class.java.name, next.component!!.className)
            assertTrue(face.isFinishing)
        } finally {
            server.policies().checkTypes["8611000001"] = 2
        }
    }

    @Test
    fun aPassedCheckBeforeARemoteRecordingEntersTheMeeting() {
        cameras()
        sdkLogin()
        // A policy in status L, the state the rectify flow works on.
        val p = server.policies().policies.values.first { it.recordStatus == "L" }
        server.policies().checkTypes["8611000001"] = 1
        try {
            // The session is asked of the server directly, as the rectify screen would obtain it.
            val session = server.policies().session(server.store().agents["8611000001"], p.busiNum)["identityCheckSession"]
            // as the rectify screen opens it once a room asks for the agent's face check
            val face = AppRunner.launch<FaceVerifyActivity>(Intent(app, FaceVerifyActivity::class.java)
                .putStringArrayListExtra("policy_num_list", arrayListOf(p.busiNum)).putExtra("dir_path", app.filesDir.path)
                .putParcelableArrayListExtra("id_num", arrayListOf(RoleEntity(2, "310101197511300033", "周杰")))
                .putExtra("page_from", "rectify").putExtra("scan_date_time", p.scanDateTime).putExtra("applicant_name", "周杰")
                .putExtra("record_type", p.recordType).putExtra("session_id", session as String).putExtra("local_record", false)
                .putExtra("roomId", 8100).putExtra("userId", "8611000001").putExtra("sdk_appid", Meeting.SDK_APP_ID)
                .putExtra("user_sign", Meeting.userSig("8611000001")))
            // The room id given at launch must reach the meeting.
            record(face, "clip of " + server.rectify().faces.getValue("8611000001"))
            val next = shadowOf(app).nextStartedActivity
            assertEquals(MeetingActivity::class.java.name, next.component!!.className)
            assertEquals(8100, next.getIntExtra("roomId", 0))
            assertEquals("rectify", next.getStringExtra("page_from"))
        } finally {
            server.policies().checkTypes["8611000001"] = 2
        }
    }
}
