/*
 * Starts the app the way the launcher does and checks which login screen the splash activity
 * routes to. By default it is the login screen; once MMKV holds loginModel "2" it is the
 * certificate-and-password login. It also checks that the manifest's Application was created and
 * that Koin can supply a LoginRepo.
 */
package com.example.framework

import com.example.common.utils.MMKVUtil
import com.example.framework.testing.AppRunner
import com.qualevo.login.repo.LoginRepo
import com.qualevo.login.ui.CertificatePwdLoginActivity
import com.qualevo.login.ui.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app = RuntimeEnvironment.getApplication()
    private fun launcher() = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    @Test
    fun splashFromTheManifestRoutesToTheLoginChosenLastTime() {
        assertEquals("com.example.framework.MainApp", app.javaClass.name)
        assertTrue(GlobalContext.get().getOrNull<LoginRepo>() != null)
        AppRunner.grantAllPermissions()
        val splash = AppRunner.launch<SplashActivity>(launcher())
        assertTrue(splash.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // The splash reads loginModel on each launch, so setting it before the second launch
        // changes the route.
        MMKVUtil.encode("loginModel", "2")
        AppRunner.launch<SplashActivity>(launcher())
        assertEquals(CertificatePwdLoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
