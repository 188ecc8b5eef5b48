/*
 * Covers the SDK personal centre. Each test seeds the stub server's certs or licenceEnd maps, logs
 * in through sdkLogin, then opens the centre and waits for its main view before reading texts. The
 * seeded entry under "8611000001/1" is what the ID-card tab of the default agent shows. The maps
 * belong to the server, so tests clear them before or after use.
 */
package com.welremex.shdr_sdk

import android.content.Intent
import android.view.View
import com.example.framework.testing.AppRunner
import com.example.framework.testing.awaitToast
import androidx.viewpager.widget.ViewPager
import com.welremex.shdr_sdk.personalcenter.PersonalCenterActivity
import com.welremex.shdr_sdk.ui.PicturePreviewActivity
import org.junit.Assert.assertEquals
import stubserver.Policies
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PersonalCenterTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * A visible view_personal_center marks the centre as loaded.
     */
    private fun open(): PersonalCenterActivity =
        AppRunner.launch<PersonalCenterActivity>(Intent(app, PersonalCenterActivity::class.java)).also { a ->
            AppRunner.idle { a.findViewById<View>(R.id.view_personal_center).visibility == View.VISIBLE }
        }

    @Test
    fun showsTheAgentsCertificates() {
        // An empty end date with longEffective set shows as valid for good; the two byte arrays
        // give the preview two pages.
        val idCard = Policies.Cert().apply { end = ""; longEffective = true; photos = arrayListOf(ByteArray(8), ByteArray(8)) }
        AppRunner.server.policies().certs["8611000001/1"] = idCard
        sdkLogin()
        val center = open()
        val texts = AppRunner.visibleTexts(center)
        // No licence picture is seeded, so the licence area shows its empty message.
        assertTrue(texts.toString(), texts.containsAll(listOf("个人中心", "张敏", "工号：8611000001", "暂无展业证照片")))
        center.findViewById<View>(R.id.tv_tab_id_card).performClick()
        assertTrue(AppRunner.visibleTexts(center).contains("证件有效期：长期有效"))
        center.findViewById<View>(R.id.tv_id_card_look).performClick()
        val preview = AppRunner.launchNext<PicturePreviewActivity>()!!
        val pager = preview.findViewById<ViewPager>(R.id.vp_pic)
        // Two photos give two pages.
        assertEquals(2, pager.adapter!!.count)
        preview.findViewById<View>(R.id.iv_arrow_right).performClick()
        assertEquals(1, pager.currentItem)
        // Moving to the second and last page hides the right arrow.
        assertEquals(View.INVISIBLE, preview.findViewById<View>(R.id.iv_arrow_right).visibility)
        // Clears the seeded certificate so it does not reach later tests.
        AppRunner.server.policies().certs.clear()
    }

    @Test
    fun anIdCardWithoutPicturesSaysSo() {
        // Cleared first so that no ID-card photos exist.
        AppRunner.server.policies().certs.clear()
        sdkLogin()
        val center = open()
        center.findViewById<View>(R.id.tv_tab_id_card).performClick()
        assertTrue(AppRunner.visibleTexts(center).contains("暂无身份证照片"))
    }

    @Test
    fun anExpiredLicenceIsFlagged() {
        val policies = AppRunner.server.policies()
        policies.certs.clear()
        // A licence end date in the past makes the centre show the expiry toast on opening.
        policies.licenceEnd["8611000001"] = "2020-01-31"
        try {
            sdkLogin()
            open()
            assertEquals("你的展业证已过期，请更新", awaitToast())
        } finally {
            // Cleared in finally so a failed assertion does not leave the expired licence behind.
            policies.licenceEnd.clear()
            policies.certs.clear()
        }
    }
}
