package com.welremex.shdr_sdk

import android.content.Intent
import android.view.View
import com.example.framework.testing.AppRunner
import com.example.framework.testing.awaitToast
import com.welremex.shdr_sdk.personalcenter.PersonalCenterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PersonalCenterTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun open(): PersonalCenterActivity =
        AppRunner.launch<PersonalCenterActivity>(Intent(app, PersonalCenterActivity::class.java)).also { a ->
            AppRunner.idle { a.findViewById<View>(R.id.view_personal_center).visibility == View.VISIBLE }
        }

    @Test
    fun showsTheAgentsCertificates() {
        sdkLogin()
        val center = open()
        val texts = AppRunner.visibleTexts(center)
        assertTrue(texts.toString(), texts.containsAll(listOf("个人中心", "张敏", "工号：8611000001", "暂无展业证照片")))
        center.findViewById<View>(R.id.tv_tab_id_card).performClick()
        assertTrue(AppRunner.visibleTexts(center).contains("证件有效期：长期有效"))
    }

    @Test
    fun anExpiredLicenceIsFlagged() {
        val policies = AppRunner.server.policies()
        policies.certs.clear()
        policies.licenceEnd["8611000001"] = "2020-01-31"
        try {
            sdkLogin()
            open()
            assertEquals("你的展业证已过期，请更新", awaitToast())
        } finally {
            policies.licenceEnd.clear()
            policies.certs.clear()
        }
    }
}
