/*
 * Checks, under Robolectric, which result codes and delegate events the shared meeting and cloud
 * post to the main thread, and in what order. Callbacks only append lines to events, and idle()
 * runs queued main-looper work, then returns and clears those lines, so each assertion sees only
 * what the latest calls produced.
 */
package com.welremex.shdr_sdk.rtc

import android.os.Looper
import com.tencent.trtc.TRTCCloud
import com.welremex.shdr_sdk.rtc.model.meeting.TRTCMeeting
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The room rules the meeting screen rests on: login gates entry, room events reach the delegate. */
@RunWith(RobolectricTestRunner::class)
class TRTCMeetingTest {
    private val events = mutableListOf<String>()
    /**
     * result("login") gives a callback that logs its name and code and drops the message, so a
     * success reads "login 0".
     */
    private val result = { name: String -> { code: Int, _: String -> events += "$name $code" } }

    private fun idle(): List<String> {
        shadowOf(Looper.getMainLooper()).idle()
        return events.toList().also { events.clear() }
    }

    @Test
    fun loginEnterUsersAndExit() {
        val app = RuntimeEnvironment.getApplication()
        val meeting = TRTCMeeting.sharedInstance(app)
        val cloud = TRTCCloud.sharedInstance(app)
        meeting.setDelegate(object : TRTCMeeting.Delegate {
            override fun onUserEnterRoom(userId: String) { events += "in $userId" }
            override fun onUserLeaveRoom(userId: String) { events += "out $userId" }
        })

        // With null as the third argument login reports -1, and an enter after that failed login
        // reports -1 too.
        meeting.login(1400000001, "agent01", null, result("login"))
        meeting.enterMeeting(8001, result("enter"))
        assertEquals(listOf("login -1", "enter -1"), idle())

        meeting.login(1400000001, "agent01", "sig-agent01", result("login"))
        // A good login alone does not admit room 0.
        meeting.enterMeeting(0, result("enter"))
        assertEquals(listOf("login 0", "enter -3318"), idle())
        meeting.enterMeeting(8001, result("enter"))
        assertEquals(listOf("enter 0"), idle())

        cloud.addRemoteUser("customer01")
        cloud.addRemoteUser("customer02")
        cloud.removeRemoteUser("customer01")
        assertEquals(listOf("in customer01", "in customer02", "out customer01"), idle())

        meeting.leaveMeeting(result("leave"))
        // After leaving, a user who joins the cloud no longer reaches the delegate.
        cloud.addRemoteUser("customer03")
        assertEquals(listOf("leave 0"), idle())
    }
}
