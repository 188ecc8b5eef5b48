/*
 * Scans camera frames for expected on-screen titles and reports a pass or fail result for one
 * recording step. start() takes the expected titles from the step's first post-check and runs a
 * runnable on the main looper every 300 ms. Each run decodes the current frame on a background
 * pool and passes it to the caption detector; frames with a hit are saved and uploaded for
 * recognition. stop() ends the loop and reports one of two ways. Without useRecogRes it reports
 * whether any frame matched. With useRecogRes it reports the titles the server never confirmed,
 * once every upload has returned.
 */
package com.welremex.shdr_sdk.record.task

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.lifecycle.LifecycleOwner

import com.evletix.tpaiface_doublerecording.Caption
import com.evletix.tpaiface_doublerecording.CaptionList
import com.evletix.tpaiface_doublerecording.tpdr_ai
import com.google.gson.Gson
import com.welremex.shdr_sdk.record.model.PreviewResult
import com.welremex.shdr_sdk.service.AIServiceManager
import com.welremex.shdr_sdk.service.RecordService
import com.welremex.shdr_sdk.service.model.StepItem
import com.welremex.shdr_sdk.utils.BitmapUtils
import com.welremex.shdr_sdk.utils.RequestUtils
import com.welremex.shdr_sdk.utils.StringUtils
import com.welremex.shdr_sdk.utils.launchCommonPool
import com.welremex.shdr_sdk.utils.withContextCommonPool
import com.welremex.shdr_sdk.utils.withContextUI

import java.util.concurrent.atomic.AtomicInteger

/**
 * Description: 标题识别任务
 */
class TitleRecognitionTask(
    private val owner: LifecycleOwner,
    private val mediaData: IMediaData,
    val recordingAI: tpdr_ai,
    val stepItem: StepItem,
    val rect: Rect,
    val timeStamp: Int,
    val speechFinishTime: Int,
    val storagePath: String,
    val isFrontCamera: Boolean,
    //是否需要接口请求识别是否成功
    val useRecogRes: Boolean = false
) : AITask(owner) {

    /**
     * Filled in start() with the expected titles. In useRecogRes mode, each title the server
     * confirms is removed, so whatever remains is reported as not detected. Reading it before
     * start() throws.
     */
    lateinit var titleList : ArrayList<String>
    lateinit var result : PreviewResult

    /**
     * Runs the scan loop on the main thread, the same thread that handles responses in
     * withContextUI. stop() must come after start(), because runnable is only assigned there.
     */
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var runnable: Runnable

    /**
     * Read once at construction and used for every frame decode.
     */
    private val width = mediaData.getImageWidth()
    private val height = mediaData.getImageHeight()
    /**
     * Set on the background pool at the first frame with a detection and never reset, so one hit
     * is enough for a pass.
     */
    var captureSucc = false

    /**
     * Set by stop() and read when a response arrives, so late responses know whether they must
     * report the result.
     */
    @Volatile
    private var stopped = false

    /**
     * Counts uploads still in flight. It is raised before each upload and lowered when the
     * response or failure is handled, but only in useRecogRes mode, which is the only mode that
     * reads it.
     */
    @Volatile
    var requestCnt = AtomicInteger(0)// 需要确认接口全部返回才回调给宿主


    override fun start() {
        callBack.onTaskStart()
        // Clears the detector's state before this scan begins.
        recordingAI.clear()
        Log.d("titleRecognitionTask", "rect = $rect")

        titleList = ArrayList()
        // Needs the step to have at least one post-check with a non-null ptR, otherwise this
        // throws.
        val captureItem = stepItem.postCheck[0]
        val titleRecog = captureItem.ptR!!
        titleRecog.policyTitles.forEach {
            titleList.add(it.expectedTitle)
        }

        // Wraps each expected title in a Caption for the detector.
        val captionList = CaptionList()
        titleList.forEach {
            val caption = Caption()
            caption.caption_text = it
            captionList.add(caption)
        }

        runnable = object : Runnable {
            override fun run() {
                // The frame is fetched on the handler thread, before the background work starts.
                val data = mediaData.getImageData()
                // 识别标题， ！！！，全局检测，如果检测出点位则保存
                launchCommonPool {
                    val bitmap = decode2Bitmap(data)
                    // The last argument is 1 for the front camera and 0 otherwise.
                    val ret = recordingAI.detectCaptionWithQuality(
                        captionList,
                        bitmap,
                        rect,
                        if (isFrontCamera) 1 else 0
                    )
                    Log.d("titleRecognitionTask", "isFrontCamera = $isFrontCamera, object size = ${ret.`object`.size}")
                    if (ret.`object`.isNotEmpty()) {
                        captureSucc = true
                        // Raised before the upload starts, so a stop() arriving during the upload
                        // still sees a pending request.
                        requestCnt.incrementAndGet() // +1 请求次数
                        // 1. 存储
                        val filePath = BitmapUtils.save2File(
                            storagePath,
                            bitmap
                        )

                        // 2. 上传至审核系统进行审核
                        requestTitleRecognition(filePath)
                    }
                }

                // Reschedules itself on every run, whatever the detection result. Detections run
                // on the pool, so they can overlap if one takes longer than 300 ms.
                handler.postDelayed(this, 300)
            }
        }
        handler.postDelayed(runnable, 300)
    }

    /**
     * Decodes with the width and height captured at construction.
     */
    fun decode2Bitmap(data: ByteArray): Bitmap {
        return if (isFrontCamera) {
            BitmapUtils.decode2Bitmap(data, width, height)
        } else {
            BitmapUtils.decode2Bitmap(data, width, height)
        }
    }

    /**
     * Cancels future runs only. Coroutines already launched may still detect, save and upload
     * after this point.
     */
    override fun stop() {
        handler.removeCallbacks(runnable)
        stopped = true
        // With useRecogRes the result comes from the request responses instead. It is reported
        // here if every request has already returned, otherwise by the last response.
        if (!useRecogRes) {
            // Example: if no frame matched, captureSucc is false and the message is 未识别到标题.
            result = PreviewResult(
                stepItem.stepID,
                stepItem.stepName,
                timeStamp,
                speechFinishTime,
                true,
                captureSucc,
                if (captureSucc) "通过" else "未识别到标题"
            )
            // Reported here if every request has already returned, otherwise by the last response.
            callBack.onRecognitionResult(result)
        } else if (requestCnt.get() == 0) {
            reportTitleResult()
        }
        // Called right away, even when the result will only arrive later from a response.
        callBack.onTaskFinished()
    }

    /**
     * Passes only when titleList is empty. Example: with expected titles [A, B] and only A
     * confirmed, the result fails with "[B]没有检测到".
     */
    private fun reportTitleResult() {
        result = if (titleList.isEmpty()) {
            PreviewResult(stepItem.stepID, stepItem.stepName, timeStamp, speechFinishTime, true, true)
        } else {
            PreviewResult(stepItem.stepID, stepItem.stepName, timeStamp, speechFinishTime, true, false, "$titleList" + "没有检测到")
        }
        callBack.onRecognitionResult(result)
    }


    /**
     * Sends the saved frame, the focus rect and the policy titles as a multipart form.
     * blockingFirst holds a pool thread until the server answers.
     */
    private suspend fun requestTitleRecognition(filePath: String) = withContextCommonPool {
        val formParams = mapOf(
            "focusRect" to Gson().toJson(rect),
            "policyTitles" to Gson().toJson(stepItem.postCheck[0].ptR!!.policyTitles),
            "sequenceNo" to StringUtils.generateSequenceNo()
        )
        val fileParams = mapOf(
            "imageFile" to filePath
        )
        val requestBody = RequestUtils.createMultipartRequest(formParams, fileParams)
        val service = AIServiceManager.getInstance().createService(RecordService::class.java)
        try {
            val response =
                service.getTitleRecogResult(requestBody).blockingFirst()
            // Switches to the main thread, so the changes to titleList and the stopped check are
            // ordered with stop().
            withContextUI {
                if (useRecogRes) {
                    requestCnt.decrementAndGet() // -1 请求次数
                    if (response.isSuccess && response.data != null) {
                        val data = response.data!!
                        if (data.success) {
                            // Only titles the server reports as successful are removed, and only
                            // one entry per response.
                            if (titleList.contains(data.result.policyTitle)) {
                                titleList.remove(data.result.policyTitle)
                            }
                        }
                    }
                    // compareAndSet(0, 0) changes nothing. It only succeeds when the counter is
                    // already 0, meaning every request sent so far has returned. Only then, and
                    // only after stop(), is a result reported.
                    if (stopped && requestCnt.compareAndSet(0, 0)) {// cnt为0 且接口全部返回
                        // 是否还有没识别到的标题
                        if (titleList.isEmpty()) {
                            result = PreviewResult(
                                stepItem.stepID,
                                stepItem.stepName,
                                timeStamp,
                                speechFinishTime,
                                true,
                                true
                            )
                            callBack.onRecognitionResult(result)
                        } else {
                            result = PreviewResult(
                                stepItem.stepID,
                                stepItem.stepName,
                                timeStamp,
                                speechFinishTime,
                                true,
                                false,
                                "$titleList" + "没有检测到"
                            )
                            callBack.onRecognitionResult(result)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // A failed request counts as returned without a match. It still lowers the counter so
            // the final report is not blocked.
            e.printStackTrace()
            withContextUI {
                if (useRecogRes) {
                    requestCnt.decrementAndGet() // -1 请求次数
                    // Same final check as for a successful response, so the last request to return
                    // reports the result, whether it succeeded or failed.
                    if (stopped && requestCnt.compareAndSet(0, 0)) {// cnt为0 且接口全部返回
                        // 是否还有没识别到的标题
                        if (titleList.isEmpty()) {
                            result = PreviewResult(
                                stepItem.stepID,
                                stepItem.stepName,
                                timeStamp,
                                speechFinishTime,
                                true,
                                true
                            )
                            callBack.onRecognitionResult(result)
                        } else {
                            result = PreviewResult(
                                stepItem.stepID,
                                stepItem.stepName,
                                timeStamp,
                                speechFinishTime,
                                true,
                                false,
                                "$titleList" + "没有检测到"
                            )
                            callBack.onRecognitionResult(result)
                        }
                    }
                }
            }
        }
    }

}
