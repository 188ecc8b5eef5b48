package com.example.framework.testing

import android.view.View
import android.widget.EditText
import com.welremex.shdr_sdk.R
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Waits for a dialog showing the view with [id], and clicks that view. */
fun clickInDialog(id: Int) {
    AppRunner.idle { ShadowDialog.getLatestDialog()?.findViewById<View>(id)?.isShown == true }
    ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
    AppRunner.idle(300)
}

/** Types the code that the server sent for the latest session into the open SMS dialog, digit by digit. */
fun typeSmsCode() {
    val server = AppRunner.server
    AppRunner.idle { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.vl_codes_tpsl)?.isShown == true }
    val sent = server.requests().size
    val input = findAll(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<EditText>().first()
    server.policies().sessions.values.last().code!!.forEach { input.append(it.toString()) }
    AppRunner.idle { server.requests().drop(sent).any { "sms/verify" in it } }
    AppRunner.idle(300)
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
}

/** The agent's SMS check, as a screen asks for it before a recording or a meeting: SMS in the check dialog, then the code sent. */
fun passSmsCheck() {
    clickInDialog(R.id.tv_sms_verify_tpsl)
    typeSmsCode()
}
