/*
 * Gates the first page on the AI engine being initialized. When it is ready, it calls
 * showNextStep(false) then initFirstPage; otherwise it shows a data-abnormal message.
 */
package com.welremex.shdr_sdk.record

import com.welremex.shdr_sdk.R

/**
 * 加载ai引擎
 */
internal class InitAiStatusCheck(
    private val activity: RecordActivity
) {

    internal fun execute() {
        if (activity.recordingAI.isInitialized) {
            activity.showNextStep(false)
            activity.initFirstPage()
        } else {
            activity.showMessage(activity.resources.getString(R.string.data_abnormal_tpsl))
        }
    }
}
