/*
 * Robolectric tests of the main tab screen: list counts, copying, the pending filter, tabs, an
 * expired login and thumbnail reuse on recycled rows. Other tests move policies between states on
 * the shared server. Expected values are therefore computed from the server's current policies,
 * filtered to the logged-in agent, and not fixed. Rows are read only from the page shown, located
 * by its on-screen position.
 */
package com.welremex.shdr_sdk.main

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.framework.testing.AppRunner
import com.example.framework.testing.awaitToast
import com.example.framework.testing.findAll
import com.welremex.shdr_sdk.utils.Configs
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.detail.PolicyDetailActivity
import com.welremex.shdr_sdk.main.ui.MainTabActivity
import com.welremex.shdr_sdk.sdkLogin
import com.welremex.shdr_sdk.main.ui.pullrefreshrecyclerview.PolicyListItemHolder
import com.welremex.shdr_sdk.service.model.Applicant
import com.welremex.shdr_sdk.service.model.PolicyListItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")   // every row of a list laid out
class MainTabTest {
    /**
     * Its shadow records activity starts, and its clipboard and preferences are read and seeded
     * here.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Waits for a name the seed data lists, so the first page has loaded.
     */
    private fun open(): MainTabActivity {
        AppRunner.grantAllPermissions()
        sdkLogin()
        return AppRunner.launch<MainTabActivity>(Intent(app, MainTabActivity::class.java)).also { a ->
            AppRunner.idle { "陈晓" in AppRunner.visibleTexts(a) }
        }
    }

    /** The list of the page that is shown (the pager keeps the others beside it, off the screen). */
    private fun shownList(a: MainTabActivity): RecyclerView =
        findAll(a.window.decorView).filterIsInstance<RecyclerView>().first { rv ->
            rv.id == R.id.rv_tpsl && IntArray(2).also { rv.getLocationOnScreen(it) }[0] == 0
        }

    /**
     * Only rows the list has laid out are searched; rows without a name view are skipped.
     */
    private fun rowsNamed(list: RecyclerView, name: String): List<View> =
        (0 until list.childCount).map { list.getChildAt(it) }
            .filter { row -> row.findViewById<TextView>(R.id.tv_name_tpsl)?.text?.toString() == name }

    @Test
    fun thePendingListShowsTheAgentsPoliciesAndARowOpensItsDetail() {
        val main = open()
        // the agent's pending policies as the server holds them now (other tests move some on)
        val mine = AppRunner.server.policies().policies.values.filter { it.agentCode == Configs.agentInfo.agentCode }
        // Counts the agent's policies in any of the given states.
        fun count(vararg status: String) = mine.count { it.recordStatus in status }
        val texts = AppRunner.visibleTexts(main)
        // The header counts follow the statuses: three waiting policies must show as 待录3件, and K
        // and J together count as upload.
        assertTrue(texts.toString(), texts.containsAll(listOf("智能双录", "待录${count("W")}件", "整改${count("L")}件", "上传${count("K", "J")}件", "陈晓", "林芳", "周杰")))
        // The pending tab asks for list type 0.
        assertTrue(AppRunner.server.requests().any { it.contains("getProcessList") && it.contains("\"listType\":\"0\"") })

        val row = rowsNamed(shownList(main), "陈晓").first()
        // The copy icon puts the row's policy number on the clipboard.
        row.findViewById<View>(R.id.tv_copy_tpsl).performClick()
        assertEquals("复制成功", awaitToast())
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(row.findViewById<TextView>(R.id.tv_policy_num_tpsl).text.toString(), clip.getItemAt(0).text)

        main.findViewById<View>(R.id.tab_pending_tpsl).performClick()            // the 待录 chip: the W policies alone
        AppRunner.idle(0)
        val list = shownList(main)
        val numbers = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tv_policy_num_tpsl)?.text?.toString() }
        // POS-PS rows show the policy number, all others the print number.
        assertEquals(mine.filter { it.recordStatus == "W" }.map { if (it.recordType == "POS-PS") it.policyNo else it.prtNo }.toSet(), numbers.toSet())

        // the applicant with the most policies still waiting (other tests record some)
        val name = mine.filter { it.recordStatus == "W" && it.recordType != "POS-PS" }
            .groupingBy { it.appnt["name"] }.eachCount().maxBy { it.value }.key
        rowsNamed(list, name as String).first().performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(PolicyDetailActivity::class.java.name, started.component!!.className)
        val applicant = started.getParcelableExtra<PolicyListItem>("applicant")!!
        val others = started.getParcelableArrayListExtra<PolicyListItem>("applicant_list")!!
        // The tapped policy itself is not among the others: three waiting policies of the
        // applicant leave two.
        val othersOfName = mine.count { it.recordStatus == "W" && it.appnt["name"] == name && it.recordType != "POS-PS" } - 1
        assertEquals(othersOfName, others.size)                                 // the applicant's other waiting policies
        assertTrue(others.all { it.applicant.name == name && it.busiNum != applicant.busiNum })
    }

    @Test
    fun theOtherTabsListPoliciesUnderInspectionAndFinished() {
        val main = open()
        // Each tab sends its own list type; the extra 300 ms lets the rows appear after the
        // request.
        main.findViewById<View>(R.id.tv_inspecting_tpsl).performClick()
        AppRunner.idle { AppRunner.server.requests().any { it.contains("\"listType\":\"1\"") } }
        AppRunner.idle(300)
        assertEquals(namesOf("D", "X", "M", "B"), names(shownList(main)))
        main.findViewById<View>(R.id.tv_finished_tpsl).performClick()
        AppRunner.idle { AppRunner.server.requests().any { it.contains("\"listType\":\"2\"") } }
        AppRunner.idle(300)
        assertEquals(namesOf("S", "s"), names(shownList(main)))
        rowsNamed(shownList(main), "周杰").first().performClick()               // finished rows open nothing
        // A finished row may start nothing at all, so a null start also passes.
        assertFalse(shadowOf(app).nextStartedActivity?.component?.className == PolicyDetailActivity::class.java.name)
    }

    @Test
    fun anExpiredLoginOffersToLogInAgainWhichLeavesTheScreen() {
        AppRunner.grantAllPermissions()
        sdkLogin()
        // A token the server refuses makes the screen offer to log in again.
        Configs.accessToken = "expired"
        val main = AppRunner.launch<MainTabActivity>(Intent(app, MainTabActivity::class.java))
        AppRunner.idle { "重新登录" in AppRunner.visibleTexts(main) }
        assertTrue(AppRunner.visibleTexts(main).contains(app.getString(R.string.re_login_tpsl)))
        findAll(main.window.decorView).first { it is TextView && it.text.toString() == "重新登录" }.performClick()
        // Tapping that offer finishes the screen.
        assertTrue(main.isFinishing)
    }

    /** A row re-bound to another policy (a scroll) before the first policy's video frame is read keeps the new policy's thumbnail. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the thumbnail file is decoded
    fun aReusedRowKeepsTheThumbnailOfItsNewPolicy() {
        // An 8x8 PNG is saved in a folder, and the preferences point contract C2 to it, so the
        // second bind finds a thumbnail.
        val dir = java.io.File(app.filesDir, "thumbnails").apply { mkdirs() }
        dir.resolve("thumbnail.png").outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        app.getSharedPreferences("file_path", 0).edit().putString("C2", dir.path).commit()
        // Builds a waiting policy for the applicant, with the contract number as given.
        fun waiting(contNo: String?) = PolicyListItem(contNo, "B$contNo", null, "P$contNo", null, null, null, "NB",
            Applicant("陈晓", 0, "110101198001010011", "1", null), null, "W", "2026-12-01 10:00:00", null, null, null, null, null)
        val row = PolicyListItemHolder(LayoutInflater.from(app).inflate(R.layout.layout_policy_list_item_tpsl, FrameLayout(app), false))
        row.bind(waiting(null))   // no video yet: its frame is read off the main thread
        // Re-binding at once stands for a scroll that reuses the row before the first bind's
        // background read completes.
        row.bind(waiting("C2"))
        val shown = row.ivThumbnail.drawable
        AppRunner.idle(500)
        // The same drawable object after 500 ms means the late frame of the first bind did not
        // replace the new policy's thumbnail.
        assertSame(shown, row.ivThumbnail.drawable)
    }

    /** The applicants of the agent's policies in these states, as the server holds them now. */
    private fun namesOf(vararg status: String): Set<String> = AppRunner.server.policies().policies.values
        .filter { it.agentCode == Configs.agentInfo.agentCode && it.recordStatus in status }.map { it.appnt["name"] as String }.toSet()

    private fun names(list: RecyclerView): Set<String> =
        (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tv_name_tpsl)?.text?.toString() }.toSet()
}
