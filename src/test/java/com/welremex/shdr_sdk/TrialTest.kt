/*
 * Checks the SDK's trial-policy list. open() launches TrialActivity and idles until the trial
 * applicant shows or any toast appears, so both a loaded list and an error end the wait. One test
 * copies a policy number to the clipboard; the other replaces the access token to get the re-login
 * toast.
 */
package com.welremex.shdr_sdk

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.example.framework.testing.AppRunner
import com.example.framework.testing.awaitToast
import com.welremex.shdr_sdk.trial.TrialActivity
import com.welremex.shdr_sdk.utils.Configs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TrialTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun open(): TrialActivity =
        AppRunner.launch<TrialActivity>(Intent(app, TrialActivity::class.java)).also { a ->
            AppRunner.idle { "试录投保人" in AppRunner.visibleTexts(a) || ShadowToast.shownToastCount() > 0 }
        }

    @Test
    fun listsTheAgentsTrialPoliciesAndCopiesANumber() {
        sdkLogin()
        val trial = open()
        val texts = AppRunner.visibleTexts(trial)
        assertTrue(texts.toString(), texts.containsAll(listOf("新手试录", "试录投保人", "试录客户")))
        assertTrue(texts.none { it == "陈晓" })          // pending policies are not trial policies
        val rv = trial.findViewById<RecyclerView>(R.id.rv_tpsl)
        // Clicks the copy button inside the first row of the list.
        rv.getChildAt(0).findViewById<android.view.View>(R.id.tv_copy_tpsl).performClick()
        assertEquals("复制成功", awaitToast())
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // The copied policy number must start with "TB2026".
        assertTrue(clip.getItemAt(0).text.startsWith("TB2026"))
    }

    @Test
    fun anExpiredLoginAsksToLogInAgain() {
        sdkLogin()
        // A token the server does not know, so the list request is refused.
        Configs.accessToken = "expired"
        open()
        assertEquals(app.getString(R.string.re_login_tpsl), awaitToast())
    }
}
