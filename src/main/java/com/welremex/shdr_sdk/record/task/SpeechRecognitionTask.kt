/*
 * Drives one speech-recognition step by starting the WSManager session and reporting a
 * PreviewResult through callBack. Either recognizeSucc reports success, or stop reports a failure
 * message. Because stop sets hasCallStopMethod, a recognizeSucc call after stop reports nothing.
 */
package com.welremex.shdr_sdk.record.task

import androidx.lifecycle.LifecycleOwner
import com.welremex.shdr_sdk.record.model.PreviewResult
import com.welremex.shdr_sdk.service.WSManager
import com.welremex.shdr_sdk.service.model.StepItem
import com.welremex.shdr_sdk.utils.MappingUtils

class SpeechRecognitionTask(
    private val owner: LifecycleOwner,
    private val stepItem: StepItem,
    private val stepStartTime: Int,
    private val speechFinishTime: Int
) : AITask(owner) {

    /**
     * Set only by recognizeSucc and exposed through recognitionSucc().
     */
    private var recognitionSucc = false

    fun recognitionSucc() = recognitionSucc

    override fun start() {
        callBack.onTaskStart()
        WSManager.getInstance().start()
    }

    override fun stop() {
        hasCallStopMethod = true
        // Only the first post-check entry is read, so postCheck must hold at least one item.
        val checkItem = stepItem.postCheck[0]
        val speakName =
            if (checkItem.vaR?.answerer != null) MappingUtils.mapRole2String(checkItem.vaR.answerer.role) else ""
        val previewResult = PreviewResult(
            stepItem.stepID,
            stepItem.stepName,
            stepStartTime,
            speechFinishTime,
            true,
            false,
            "未听到${speakName}肯定回答"
        )
        callBack.onRecognitionResult(previewResult)
        // The session is destroyed after the result is sent and before onTaskFinished.
        WSManager.getInstance().destroy()
        callBack.onTaskFinished()
    }

    fun recognizeSucc() {
        // Returns early once stop has run, so no success result follows a failure result.
        if (hasCallStopMethod) {
            return
        }
        recognitionSucc = true
        val previewResult = PreviewResult(
            stepItem.stepID, stepItem.stepName, stepStartTime, speechFinishTime, true, true
        )
        callBack.onRecognitionResult(previewResult)
        WSManager.getInstance().destroy()
        callBack.onRecognitionSucc()
    }
}
