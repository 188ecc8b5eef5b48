package com.welremex.shdr_sdk

import android.content.Intent
import android.view.View
import com.example.framework.testing.AppRunner
import com.welremex.shdr_sdk.personalcenter.PersonalCenterActivity
import com.welremex.shdr_sdk.personalcenter.UpdateIDPhotoActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UpdateIDPhotoTest {
    @Test
    fun opensFromThePersonalCentreWithTheAgentsCertificate() {
        sdkLogin()
        val center = AppRunner.launch<PersonalCenterActivity>(
            Intent(RuntimeEnvironment.getApplication(), PersonalCenterActivity::class.java)
        )
        AppRunner.idle { center.findViewById<View>(R.id.view_personal_center).visibility == View.VISIBLE }
        center.findViewById<View>(R.id.tv_certi_zy_update).performClick()
        val update = AppRunner.launchNext<UpdateIDPhotoActivity>()!!
        val texts = AppRunner.visibleTexts(update)
        assertTrue(texts.toString(), texts.containsAll(listOf("张敏", "ZY8611000001")))
    }
}
