package com.welremex.shdr_sdk

import com.example.framework.testing.AppRunner
import com.welremex.shdr_sdk.login.TPSL
import com.welremex.shdr_sdk.login.TPSLConfig
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment

/** Logs an agent into the SDK as a host does: an auth code from the user centre, then TPSL.login. */
fun sdkLogin(phone: String = "13800138001") {
    // server.url is one JVM-wide setting, while each sandbox has its own AppRunner.server: point it at this one
    System.setProperty("server.url", AppRunner.server.url())
    val store = AppRunner.server.store()
    store.sendCode(phone, "1")
    val authCode = store.validCode(if (phone.startsWith("137")) "0" else "8611", phone, store.smsCode(phone))
    var result: Boolean? = null
    var message: String? = null
    TPSL.instance.login(RuntimeEnvironment.getApplication(), TPSLConfig(0, authCode, "app"), object : TPSL.LoginCallback {
        override fun onLogin(success: Boolean, desc: String?) { result = success; message = desc }
    })
    AppRunner.idle { result != null }
    assertEquals(message, true, result)
}
