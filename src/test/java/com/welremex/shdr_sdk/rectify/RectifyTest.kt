/*
 * Robolectric tests of the rectify screen. A helper logs in, takes the first server policy in
 * status L, launches RectifyActivity with that policy's fields as extras, and waits until the
 * server has seen both the check-result and the config request. One test checks the failed points
 * and the quality-check video, then goes through the SMS dialog to RecordActivity. The other flags
 * the policy as remote and expects a new room and MeetingActivity. Both change the shared
 * AppRunner.server state, so the remote flag is reset in a finally block.
 */
package com.welremex.shdr_sdk.rectify

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import cn.jzvd.JzvdStd
import com.example.framework.testing.AppRunner
import com.example.framework.testing.awaitToast
import com.example.framework.testing.clickInDialog
import com.example.framework.testing.findAll
import com.example.framework.testing.passSmsCheck
import com.example.framework.testing.typeSmsCode
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.record.RecordActivity
import com.welremex.shdr_sdk.rtc.MeetingActivity
import com.welremex.shdr_sdk.sdkLogin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf

/** Logs 张敏 in and opens the rectify screen of her policy in status L as the pending list does; waits for its tabs. */
fun openRectify(): RectifyActivity {
    sdkLogin()
    val server = AppRunner.server
    // first throws if no policy is in status L, so the server data must contain one.
    val p = server.policies().policies.values.first { it.recordStatus == "L" }
    val rectify = AppRunner.launch<RectifyActivity>(Intent(RuntimeEnvironment.getApplication(), RectifyActivity::class.java)
        .putExtra("policy_num_list", p.busiNum).putExtra("contNo", p.prtNo).putExtra("scan_date_time", p.scanDateTime)
        .putExtra("applicant_name", p.appnt["name"] as String).putExtra("applicant_gender", 1).putExtra("record_type", p.recordType))
    // The wait ends once two logged requests name either getCheckResult or getConfig; the 300 ms
    // idle after it lets the tabs fill.
    AppRunner.idle { server.requests().count { "getCheckResult" in it || "getConfig" in it } == 2 }
    AppRunner.idle(300)
    return rectify
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
class RectifyTest {
    private val server = AppRunner.server

    @Test
    fun showsTheFailedPointsAndReRecordsOnSite() {
        val rectify = openRectify()
        val texts = AppRunner.visibleTexts(rectify)
        assertTrue(texts.toString(), texts.containsAll(listOf("整改", "质检结果", "2项不通过", "人脸比对",
            "原因: 投保人未正对镜头，人脸比对不通过", "确认投保", "原因: 投保人未明确回答是否确认投保")))
        val p = server.policies().policies.values.first { it.recordStatus == "L" }
        // The player must point at the quality-check video named by the policy's prtNo.
        assertTrue(rectify.findViewById<JzvdStd>(R.id.video_view_tpsl).jzDataSource.currentUrl.toString().endsWith("/qc/${p.prtNo}.mp4"))

        // on site: the agent proves who she is by the SMS code sent for the session, then the recording screen starts;
        // a wrong code first is refused, and in the same dialog she deletes it and types the right one
        rectify.findViewById<View>(R.id.tv_record_tpsl).performClick()
        clickInDialog(R.id.tv_sms_verify_tpsl)
        AppRunner.idle { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.vl_codes_tpsl)?.isShown == true }
        val input = findAll(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<EditText>().first()
        // Builds a wrong code from the newest session's code by shifting each digit by one mod 10,
        // so "123459" becomes "234560" and no digit matches.
        server.policies().sessions.values.last().code!!.forEach { input.append(((it - '0' + 1) % 10).toString()) }
        assertEquals("验证码不正确", awaitToast())
        // Six deletes empty the input of a six-digit wrong code before typeSmsCode enters the
        // right one in the same dialog.
        repeat(6) { input.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) }
        typeSmsCode()
        // nextStartedActivity removes the intent from the queue, so it is read only once here.
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(RecordActivity::class.java.name, next.component!!.className)
        assertEquals("rectify", next.getStringExtra("page_from"))
        assertEquals(listOf(p.busiNum), next.getStringArrayListExtra("policy_num_list"))
        // The session passed on must be the newest one, whose code was typed.
        assertEquals(server.policies().sessions.keys.last(), next.getStringExtra("session_id"))
        assertTrue(rectify.isFinishing)
    }

    @Test
    fun reRecordsRemotelyInANewRoom() {
        val p = server.policies().policies.values.first { it.recordStatus == "L" }
        // This mutates the shared server policy that openRectify picks, so the finally block
        // restores it for later tests.
        p.remote = true
        try {
            val rectify = openRectify()
            rectify.findViewById<View>(R.id.tv_remote_record_tpsl).performClick()
            passSmsCheck()   // the room asks for the agent's check first (8611000001: SMS)
            // Reading nextStartedActivity before an activity start is queued would return null.
            AppRunner.idle { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            assertEquals(MeetingActivity::class.java.name, next.component!!.className)
            assertEquals("rectify", next.getStringExtra("page_from"))
            val room = server.meeting().rooms.values.last()
            // The extra's default of 0 makes a missing roomId fail unless the room's id is itself
            // 0.
            assertEquals(room.roomId, next.getIntExtra("roomId", 0))
            assertEquals(p.busiNum, room.busiNums)
        } finally {
            p.remote = false
        }
    }
}
