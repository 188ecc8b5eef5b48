package com.welremex.shdr_sdk.rtc.contract

import android.util.Log
import com.welremex.shdr_sdk.utils.RequestUtils
import com.welremex.shdr_sdk.utils.StringUtils
import com.welremex.shdr_sdk.utils.withContextCommonPool
import java.util.ArrayList

suspend fun uploadLogFileTask(presenter: MeetingPresenter, policyList:ArrayList<String>, filePath:String) {

    try {
        // 组装参数
        val policyNo = StringUtils.policyNum2Str(policyList, "|")
        val requestFileBody = RequestUtils.createFileMultipartRequest(
                mapOf(
                        "appType" to "android",
                        "applyCodes" to policyNo
                ),
                mapOf(
                        "logFile" to filePath
                ))

        // The response is discarded, so a successful upload is never reported to the view.
        withContextCommonPool {
            presenter.service.uploadLogFile(requestFileBody).blockingFirst()
        }
    } catch (e: Throwable) {
        // Failures are only logged, never rethrown or shown to the user.
        e.printStackTrace()
        Log.d("record_presenter", "response exception")
    }
}
