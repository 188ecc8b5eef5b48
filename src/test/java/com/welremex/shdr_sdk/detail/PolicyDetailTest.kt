/*
 * Robolectric tests that drive the policy detail screen the way an agent does. A pending policy's
 * row is opened from the main list, policies are added through the bottom sheet, and ID photos are
 * fed back as the camera's result. Recording is then started through the SMS or face check. Each
 * test checks the next started activity and its extras, or the requests the shared in-process
 * server logged. Steps must run in order (open, add, photograph, start), because each waits for
 * the screen to settle after the one before. Server state that a test changes is put back in a
 * finally block.
 */
package com.welremex.shdr_sdk.detail

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.framework.testing.AppRunner
import com.example.framework.testing.passSmsCheck
import com.example.framework.testing.findAll
import com.example.framework.testing.latestToast
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.detail.ui.InsuredView
import com.welremex.shdr_sdk.faceverify.FaceVerifyActivity
import com.welremex.shdr_sdk.main.ui.MainTabActivity
import com.welremex.shdr_sdk.photograph.IDPhotographyActivity
import com.welremex.shdr_sdk.record.RecordActivity
import com.welremex.shdr_sdk.rtc.MeetingActivity
import com.welremex.shdr_sdk.sdkLogin
import com.welremex.shdr_sdk.utils.Configs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * A very tall screen keeps every row of the lists and sheets laid out, so the helpers can find
 * rows by their text.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class PolicyDetailTest {
    /**
     * Its shadow records every activity start, which awaitStarted polls.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Climbs the parent chain to the RecyclerView's direct child, so a click reaches the row's own
     * listener and not an inner text view; a view with no RecyclerView ancestor ends in a
     * ClassCastException at the window root.
     */
    private fun rowOf(v: View): View {
        var row = v
        while (row.parent !is RecyclerView) row = row.parent as View
        return row
    }

    /**
     * Matches the whole text exactly, so a number that only appears inside a longer text is not
     * found; throws NoSuchElementException when nothing matches.
     */
    private fun textView(root: View, text: String): View = findAll(root).first { it is TextView && it.text.toString() == text }

    /** 陈晓's first pending policy (TB2026000001), opened from the pending list as the agent taps it. */
    private fun openChen(prtNo: String = "TB2026000001", product: String = "AY2001-安远终身寿险"): PolicyDetailActivity {
        // Permissions are granted before login and launch, so no permission prompt interrupts the
        // list.
        AppRunner.grantAllPermissions()
        sdkLogin()
        val main = AppRunner.launch<MainTabActivity>(Intent(app, MainTabActivity::class.java))
        // The list loads asynchronously; the row can only be clicked once its policy number is
        // visible.
        AppRunner.idle { prtNo in AppRunner.visibleTexts(main) }
        rowOf(textView(main.window.decorView, prtNo)).performClick()
        // The !! fails the test if the row starts nothing; the wait for the product name means the
        // detail has loaded its data.
        return AppRunner.launchNext<PolicyDetailActivity>()!!.also { d ->
            AppRunner.idle { product in AppRunner.visibleTexts(d) }
        }
    }

    /** Picks the policies with these numbers in the add-policy sheet and confirms. */
    private fun addPolicies(detail: PolicyDetailActivity, vararg prtNos: String) {
        // The click shows the add-policy sheet as a dialog, and idle(0) runs the posted work that
        // shows it.
        detail.findViewById<View>(R.id.add_policy_tpsl).performClick()
        AppRunner.idle(0)
        val sheet = ShadowDialog.getLatestDialog()
        // Laid out by hand so that the sheet's list creates its rows before they are searched.
        layout(sheet)
        // Ticks each listed number's icon; a number not offered in the sheet throws here.
        for (n in prtNos) rowOf(textView(sheet.window!!.decorView, n)).findViewById<View>(R.id.iv_icon_tpsl).performClick()
        sheet.findViewById<View>(R.id.tv_confirm_tpsl).performClick()
        // Gives the confirm time to send its requests and add the cards.
        AppRunner.idle(500)
    }

    /**
     * Measures at an exact 1080 px width with at most 1920 px height, then lays out to the
     * measured height; a list with no size would create no rows.
     */
    private fun layout(d: Dialog) {
        val v = d.window!!.decorView
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        v.layout(0, 0, 1080, v.measuredHeight)
    }

    /** Takes an ID photo through the slot: the camera screen is asked for, and answers with the file it saved. */
    private fun photograph(detail: PolicyDetailActivity, slot: View) {
        // The slot opens a picture-source dialog, and its middle option asks for the camera.
        slot.performClick()
        AppRunner.idle(0)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_picture_select_dialog_middle_tpsl).performClick()
        // Taken from the activity's shadow because the result must be delivered against this exact
        // request intent.
        val camera = shadowOf(detail).nextStartedActivityForResult
        assertEquals(IDPhotographyActivity::class.java.name, camera.intent.component!!.className)
        // Drains the application's record of the camera start, so awaitStarted later does not take
        // it for the recording screen.
        shadowOf(app).nextStartedActivity                        // the same start, as the application saw it
        // The screen names the file it wants; 512 bytes are written so it exists and is not empty.
        val file = File(camera.intent.getStringExtra("file_path")!!).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(512) { 7 }) }
        shadowOf(detail).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("id_picture_path", Uri.fromFile(file)))
        AppRunner.idle(200)
    }

    /**
     * The first card of the list holds the applicant's slot.
     */
    private fun applicantSlot(detail: PolicyDetailActivity): View =
        detail.findViewById<RecyclerView>(R.id.rv_tpsl).getChildAt(0).findViewById(R.id.iv_idPic_tpsl)

    /**
     * Picks the first insured card whose text contains the name, so a name that is part of another
     * name would match the earlier card.
     */
    private fun insuredSlot(detail: PolicyDetailActivity, name: String): View =
        findAll(detail.findViewById(R.id.rv_tpsl)).filterIsInstance<InsuredView>()
            .first { iv -> findAll(iv).any { it is TextView && it.text.toString().contains(name) } }.findViewById(R.id.iv_idPic_tpsl)

    /** Starts local recording; the agent chooses the SMS check and types what [typed] makes of the code sent. */
    private fun startWithSmsCode(detail: PolicyDetailActivity, typed: (String) -> String = { it }) {
        // Both dialogs appear asynchronously, so each wait is for the view that is clicked or read
        // next.
        detail.findViewById<View>(R.id.tv_start_record_tpsl).performClick()
        AppRunner.idle { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_sms_verify_tpsl) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sms_verify_tpsl).performClick()
        AppRunner.idle { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.vl_codes_tpsl) != null }
        // The code is read from the newest session on the server, which the SMS dialog has just
        // created.
        val sent = AppRunner.server.policies().sessions.values.last().code!!
        val et = ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_verification_code_tpsl)
        // Appended one character at a time, as typing would, so the code field reacts to each
        // digit.
        typed(sent).forEach { et.append(it.toString()) }
    }

    /**
     * Polls for up to 6000 ms. Each poll advances the main looper by 200 ms so the one-second
     * success message can pass. It returns null when nothing starts, which the wrong-code test
     * relies on.
     */
    private fun awaitStarted(): Intent? {
        var next: Intent? = null
        AppRunner.idle(6000) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)   // the check's success shows for a second
            next = shadowOf(app).nextStartedActivity
            next != null
        }
        return next
    }

    @Test
    fun aPolicyOfTheSameApplicantJoinsAndTheSmsCheckStartsLocalRecording() {
        val detail = openChen()
        addPolicies(detail, "TB2026000002")
        AppRunner.idle { "AY3001-安远少儿重疾" in AppRunner.visibleTexts(detail) }
        assertTrue(AppRunner.visibleTexts(detail).contains("AY3001-安远少儿重疾"))        // its card, products by type and name
        // The add sheet's confirm asks the server about the added policy.
        assertTrue(AppRunner.server.requests().any { it.contains("returnMessage") && it.contains("B00000002") })

        // One photo covers the applicant as both applicant and insured of the first policy; the
        // second goes to the other policy's insured, so the photo folder holds exactly two files.
        photograph(detail, applicantSlot(detail))            // 陈晓, the insured of the first policy too
        photograph(detail, insuredSlot(detail, "陈小米"))
        startWithSmsCode(detail)
        val record = awaitStarted()!!
        assertEquals(RecordActivity::class.java.name, record.component!!.className)
        assertEquals(listOf("B00000001", "B00000002"), record.getStringArrayListExtra("policy_num_list"))
        val ids = record.getParcelableArrayListExtra<RoleEntity>("id_num")!!
        assertEquals(RoleEntity(2, "110101198001010011", "陈晓"), ids[0])
        // The role-2 entry comes first; the role-3 entries are compared as a set because their
        // order is not fixed.
        assertEquals(setOf(RoleEntity(3, "110101198001010011", "陈晓"), RoleEntity(3, "110101201506010044", "陈小米")), ids.drop(1).toSet())
        assertEquals("detail", record.getStringExtra("page_from"))
        assertEquals(AppRunner.server.policies().sessions.keys.last(), record.getStringExtra("session_id"))
        assertTrue(File(record.getStringExtra("dir_path")!!).listFiles()!!.size == 2)
        assertEquals("{\"on\":true}", record.getStringExtra("force_read_config"))
    }

    @Test
    fun aRemovedPolicyLeavesTheRecordingAndCanBeAddedAgain() {
        val detail = openChen()
        addPolicies(detail, "TB2026000002")
        AppRunner.idle { "AY3001-安远少儿重疾" in AppRunner.visibleTexts(detail) }
        assertTrue(AppRunner.visibleTexts(detail).contains("AY3001-安远少儿重疾"))        // its card, products by type and name
        // Only the requests sent after this count are checked below.
        val sent = AppRunner.server.requests().size
        val remove = findAll(detail.findViewById(R.id.rv_tpsl)).filter { it.id == R.id.iv_remove_policy_tpsl && it.visibility == View.VISIBLE }
        // The card the detail opened with shows no remove icon.
        assertEquals(1, remove.size)                          // the added card only
        remove[0].performClick()
        AppRunner.idle(0)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm_tpsl).performClick()
        AppRunner.idle { AppRunner.server.requests().drop(sent).any { it.contains("configs/getConfig") } }
        // Extra time so that a second config request, had one been sent, would be counted.
        AppRunner.idle(300)
        val config = AppRunner.server.requests().drop(sent).filter { it.contains("configs/getConfig") }
        assertEquals(AppRunner.server.requests().drop(sent).toString(), 1, config.size)
        assertFalse(config[0], config[0].contains("TB2026000002") || config[0].contains("B00000002"))
        assertFalse("AY3001-安远少儿重疾" in AppRunner.visibleTexts(detail))
        assertTrue(detail.findViewById<View>(R.id.add_policy_tpsl).isClickable)
    }

    @Test
    fun removingAPolicyThatInsuresTheApplicantKeepsTheApplicantsPhoto() {
        val detail = openChen("TB2026000002", "AY3001-安远少儿重疾")      // 陈晓's policy for 陈小米
        addPolicies(detail, "TB2026000001")                                // 陈晓 insures himself
        AppRunner.idle { "AY2001-安远终身寿险" in AppRunner.visibleTexts(detail) }
        photograph(detail, applicantSlot(detail))
        photograph(detail, insuredSlot(detail, "陈小米"))
        val sent = AppRunner.server.requests().size
        // single() also checks that exactly one card can be removed.
        findAll(detail.findViewById(R.id.rv_tpsl)).single { it.id == R.id.iv_remove_policy_tpsl && it.visibility == View.VISIBLE }.performClick()
        AppRunner.idle(0)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm_tpsl).performClick()
        AppRunner.idle { AppRunner.server.requests().drop(sent).any { it.contains("configs/getConfig") } }
        AppRunner.idle(300)
        detail.findViewById<View>(R.id.tv_start_record_tpsl).performClick()
        AppRunner.idle { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_sms_verify_tpsl) != null }
        // No toast naming the applicant means no photo is asked for again; the identity session
        // request shows the check went ahead.
        assertFalse(latestToast().orEmpty(), latestToast().orEmpty().contains("陈晓"))
        assertTrue(AppRunner.server.requests().drop(sent).any { it.contains("identitycheck/session") })
    }

    @Test
    fun oneFullyPhotographedPolicyEntersARemoteMeeting() {
        val detail = openChen()
        photograph(detail, applicantSlot(detail))
        val remote = detail.findViewById<View>(R.id.tv_remote_record_tpsl)
        assertTrue(remote.isShown && remote.isClickable)
        remote.performClick()
        passSmsCheck()   // the room asks for the agent's check first (8611000001: SMS)
        val meeting = awaitStarted()!!
        assertEquals(MeetingActivity::class.java.name, meeting.component!!.className)
        assertEquals(listOf("B00000001"), meeting.getStringArrayListExtra("policy_num_list"))
        assertTrue(meeting.getIntExtra("roomId", 0) > 0)
        assertEquals(Configs.agentInfo.agentCode, meeting.getStringExtra("userId"))
        assertTrue(AppRunner.server.requests().any { it.contains("rtc/app/room") && it.contains("B00000001") })
    }

    @Test
    fun anAgentCheckedByFaceGoesToTheFaceCheck() {
        val detail = openChen()
        photograph(detail, applicantSlot(detail))
        // put() returns the previous value, and !! requires the agent to have had one, so the
        // finally block can restore it for later tests sharing the server.
        val checkTypes = AppRunner.server.policies().checkTypes
        val checkType = checkTypes.put(Configs.agentInfo.agentCode, 1)!!       // this agent is checked by face
        val face = try {
            detail.findViewById<View>(R.id.tv_start_record_tpsl).performClick()
            // Waits until the face option is visible, not only present in the dialog.
            AppRunner.idle { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_face_verify_tpsl)?.visibility == View.VISIBLE }
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_face_verify_tpsl).performClick()
            awaitStarted()!!
        } finally {
            checkTypes[Configs.agentInfo.agentCode] = checkType
        }
        assertEquals(FaceVerifyActivity::class.java.name, face.component!!.className)
        assertEquals(AppRunner.server.policies().sessions.keys.last(), face.getStringExtra("session_id"))
        assertTrue(face.getBooleanExtra("local_record", false))
        assertEquals(listOf("B00000001"), face.getStringArrayListExtra("policy_num_list"))
    }

    @Test
    fun anExcludedProductIsNotMergedAndAWrongSmsCodeStartsNothing() {
        val detail = openChen()
        addPolicies(detail, "TB2026000003")                  // 安远万能账户 (AY1001), excluded from merged recording
        AppRunner.idle { latestToast()?.contains("AY1001") == true }
        assertEquals("[AY1001] 产品暂不支持合并录制", latestToast())
        assertFalse("AY1001-安远万能账户" in AppRunner.visibleTexts(detail))

        photograph(detail, applicantSlot(detail))
        // Only the first digit changes, wrapping at 9: 4821 becomes 5821, and 9821 becomes 0821.
        startWithSmsCode(detail) { sent -> "${(sent[0] - '0' + 1) % 10}${sent.substring(1)}" }   // one digit off
        assertNull(awaitStarted())
        assertTrue(AppRunner.server.requests().any { it.contains("sms/verify") })
        assertTrue(AppRunner.server.policies().sessions.values.last().code != null)   // a failed try leaves the code unused
    }
}
