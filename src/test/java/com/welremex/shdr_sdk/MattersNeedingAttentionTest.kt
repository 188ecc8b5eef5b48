/*
 * Exercises the pre-recording notice screen reached from the trial-policy list. open() logs in,
 * makes the device fit to record, taps the trial policy row and waits until the remote button
 * shows. The screen first shows five device checks, which give way to the notice once they pass;
 * the local and remote buttons then lead through an SMS check to the recording screen, or to the
 * scene choice and then the meeting. Time is moved with after(), which advances the main looper's
 * clock, so 400 ms finds the checks up and 1600 ms finds them gone.
 */
package com.welremex.shdr_sdk

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.paging.ExperimentalPagingApi
import androidx.recyclerview.widget.RecyclerView
import com.example.framework.testing.AppRunner
import com.example.framework.testing.passSmsCheck
import com.example.framework.testing.clickGuarded
import com.example.framework.testing.findAll
import com.example.home.ui.MattersNeedingAttentionActivity
import com.example.home.ui.RemoteSceneSelectionActivity
import com.welremex.shdr_sdk.record.RecordActivity
import com.welremex.shdr_sdk.rtc.MeetingActivity
import com.welremex.shdr_sdk.service.model.MeetingParticipant
import com.welremex.shdr_sdk.trial.TrialActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@OptIn(ExperimentalPagingApi::class)
@RunWith(RobolectricTestRunner::class)
class MattersNeedingAttentionTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The labels of the five device checks, all of which show while the checks are up.
     */
    private val checks = listOf("电量充足", "存储空间充足", "网络连接正常", "未连接耳机", "媒体音量适中")

    /** The agent taps 试录投保人's trial policy; the notice opens through its route. */
    private fun open(battery: Int = 80): MattersNeedingAttentionActivity {
        // battery goes to fitToRecord: the default 80 passes the battery check, while 10 keeps the
        // checks failing.
        sdkLogin()
        fitToRecord(battery)
        val trial = AppRunner.launch<TrialActivity>(Intent(app, TrialActivity::class.java))
        AppRunner.idle { "试录投保人" in AppRunner.visibleTexts(trial) }
        // Climbs from the matching text to the RecyclerView's direct child, the row that takes the
        // click.
        var row = findAll(trial.window.decorView).first { it is TextView && it.text.toString() == "试录投保人" }
        while (row.parent !is RecyclerView) row = row.parent as View
        row.performClick()
        // launchNext launches the activity the row queued; a visible btnRemote marks the notice as
        // loaded.
        return AppRunner.launchNext<MattersNeedingAttentionActivity>()!!.also { notice ->
            AppRunner.idle { notice.findViewById<View>(com.example.home.R.id.btnRemote).visibility == View.VISIBLE }
        }
    }

    /**
     * Advances the main looper's clock by ms and runs what falls due, which is how the check
     * timings are stepped.
     */
    private fun after(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    private fun view(a: MattersNeedingAttentionActivity, id: Int): View = a.findViewById(id)

    @Test
    fun theChecksPassAndTheLocalButtonStartsRecordingAtTheChosenSpeed() {
        val notice = open()
        // The trial policy is found among the server's policies by the name of its applicant.
        val trialPolicy = AppRunner.server.policies().policies.values.first { it.appnt["name"] == "试录投保人" }
        // Opening the notice must have sent a returnMessage request that names this policy's
        // busiNum.
        assertTrue(AppRunner.server.requests().any { it.contains("returnMessage") && it.contains(trialPolicy.busiNum) })
        // 400 ms in, all five checks are on screen.
        after(400)
        assertTrue(AppRunner.visibleTexts(notice).containsAll(checks))
        after(1200)                                                   // the passed checks give way to the notice
        // 1600 ms in all, the battery label is gone.
        assertFalse(AppRunner.visibleTexts(notice).contains("电量充足"))

        // Selects the slow speed, which reaches RecordActivity as KEY_SPEECH_SPEED 3.
        view(notice, com.example.home.R.id.tvSpeedLow).performClick()
        view(notice, com.example.home.R.id.btnLocal).performClick()          // the agent is checked by SMS
        AppRunner.idle { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_sms_verify_tpsl) != null }
        // Chooses SMS in the dialog and then waits for the code boxes to appear.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sms_verify_tpsl).performClick()
        AppRunner.idle { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.vl_codes_tpsl) != null }
        val et = ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_verification_code_tpsl)
        // Types the latest session's code one character at a time into the code field.
        AppRunner.server.policies().sessions.values.last().code!!.forEach { et.append(it.toString()) }
        // Idles for up to 6000 ms, advancing the clock 200 ms on each round, until an activity
        // start is queued.
        AppRunner.idle(6000) { after(200); shadowOf(app).peekNextStartedActivity() != null }
        val record = shadowOf(app).nextStartedActivity
        assertEquals(RecordActivity::class.java.name, record.component!!.className)
        assertEquals(listOf(trialPolicy.busiNum), record.getStringArrayListExtra("policy_num_list"))
        assertEquals(3, record.getIntExtra("KEY_SPEECH_SPEED", 0))
        assertEquals("trial", record.getStringExtra("from"))
        // The session id passed on is the last session the server opened.
        assertEquals(AppRunner.server.policies().sessions.keys.last(), record.getStringExtra("session_id"))
        assertTrue(record.getStringExtra("rtc_config")!!.contains("\"scenes\""))
    }

    @Test
    fun theRemoteButtonOpensTheSceneChoiceForTheNewRoomAndTheSceneReachesTheMeeting() {
        val notice = open()
        // 1600 ms lets the checks pass, so the remote button acts.
        after(1600)
        clickGuarded(view(notice, com.example.home.R.id.btnRemote))
        // Waits until the room request has reached the server.
        AppRunner.idle { AppRunner.server.requests().any { it.contains("rtc/app/room") } }
        passSmsCheck()   // the room asks for the agent's check first (8611000001: SMS)
        AppRunner.idle(300)
        val scenes = shadowOf(app).nextStartedActivity
        assertEquals(RemoteSceneSelectionActivity::class.java.name, scenes.component!!.className)
        // The room id from the server must be positive.
        assertTrue(scenes.getIntExtra("roomId", 0) > 0)
        val people = scenes.getParcelableArrayListExtra<MeetingParticipant>("participant_list")!!
        // Three participants with roles 1, 2 and 3; the applicant and insured follow the first
        // entry.
        assertEquals(listOf(1, 2, 3), people.map { it.role })
        assertEquals(listOf("试录投保人", "试录被保人"), people.drop(1).map { it.name })

        // the scenes the policy's config offers (applicant and insured are two people) show with their tips; the applicant
        // beside the agent is role "0" in the meeting
        val choice = AppRunner.launch<RemoteSceneSelectionActivity>(scenes)
        val root = choice.window.decorView
        // Measures and lays out the whole window so the scene list binds its rows, whose texts can
        // then be found and clicked.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        assertTrue(AppRunner.visibleTexts(choice).toString(),
            "选择场景“业务员和投保人一地，被保人异地”后，邀请链接分享给被保人。" in AppRunner.visibleTexts(choice))
        findAll(root).first { it is TextView && it.text == "业务员和投保人一地，被保人异地" }.performClick()
        val meeting = shadowOf(app).nextStartedActivity
        assertEquals(MeetingActivity::class.java.name, meeting.component!!.className)
        assertEquals("业务员和投保人一地，被保人异地", meeting.getStringExtra("selected_scene"))
        // The chosen scene and role list are handed to MeetingActivity.
        assertEquals(listOf("0"), meeting.getStringArrayListExtra("app_roles_list"))
    }

    @Test
    fun aLowBatteryKeepsTheButtonsShutUntilTheBatteryIsCharged() {
        val notice = open(battery = 10)
        // Snapshot of the request count, so only requests sent after opening are checked.
        val sent = AppRunner.server.requests().size
        after(1600)
        // After 1600 ms, a failing battery check keeps all five checks on screen.
        assertTrue(AppRunner.visibleTexts(notice).containsAll(checks))   // the checks stay up
        view(notice, com.example.home.R.id.tvSpeedLow).performClick()
        // A speed tap is ignored while the checks fail: fast stays selected.
        assertTrue(view(notice, com.example.home.R.id.tvSpeedFast).isSelected)
        view(notice, com.example.home.R.id.btnLocal).performClick()
        AppRunner.idle(300)
        assertNull(shadowOf(app).nextStartedActivity)
        // The local button neither starts an activity nor asks the server for an identity-check
        // session.
        assertFalse(AppRunner.server.requests().drop(sent).any { it.contains("identitycheck/session") })

        fitToRecord(battery = 90)                                          // charged: the battery broadcast checks again
        app.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED))
        // After the recheck, 1600 ms is enough for the checks to clear.
        after(1600)
        assertFalse(AppRunner.visibleTexts(notice).contains("电量充足"))
        view(notice, com.example.home.R.id.tvSpeedLow).performClick()
        // The speed tap now takes effect.
        assertTrue(view(notice, com.example.home.R.id.tvSpeedLow).isSelected)
    }
}
