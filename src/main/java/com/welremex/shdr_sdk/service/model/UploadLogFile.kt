package com.welremex.shdr_sdk.service.model

import android.util.Log
import com.welremex.shdr_sdk.utils.RequestUtils
import com.welremex.shdr_sdk.utils.StringUtils
import com.welremex.shdr_sdk.utils.withContextCommonPool

 suspend  fun RecordPresenter.uploadLogFile(policyList: ArrayList<String>, filePath: String){
    try {
        // Policy numbers are joined with "|" into one applyCodes field.
        val policyStr = StringUtils.policyNum2Str(policyList,"|")
        val textData = mapOf("appType" to "android", "applyCodes" to policyStr)

        val uploadInfoRequest = RequestUtils.createFileMultipartRequest(textData,
                mapOf("logFile" to filePath))

        // The response is discarded, and failures are only logged, never reported to the view.
        withContextCommonPool { service.uploadLogFile(uploadInfoRequest).blockingFirst()}

    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        Log.d("record_presenter","response exception")
    }
}
