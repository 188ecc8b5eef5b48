/*
 * Samples sixteen camera frames, one every 300 ms from a main-looper handler, and hands each to a
 * coroutine on the task's job that decodes it and runs it through the shared tpdr_ai detector,
 * which keeps the highest-quality face image. Both the tick and each finishing decode check for 16
 * frames with nothing pending. Whichever sees that first calls captureFinished, which saves the
 * best image, posts its face boxes and the on-screen persons as a multipart request, and reports
 * the verdict through onFaceRecognitionResult.
 */
package com.welremex.shdr_sdk.record.task

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import com.evletix.tpaiface_doublerecording.TPDoubleRecordingResult
import com.evletix.tpaiface_doublerecording.tpdr_ai
import com.elvishew.xlog.XLog
import com.google.gson.Gson
import com.welremex.shdr_sdk.service.AIServiceManager
import com.welremex.shdr_sdk.service.RecordService
import com.welremex.shdr_sdk.service.model.AICheck
import com.welremex.shdr_sdk.service.model.FaceRect
import com.welremex.shdr_sdk.service.model.Person
import com.welremex.shdr_sdk.utils.BitmapUtils
import com.welremex.shdr_sdk.utils.MappingUtils
import com.welremex.shdr_sdk.utils.RequestUtils
import com.welremex.shdr_sdk.utils.StringUtils
import com.welremex.shdr_sdk.utils.launchCommonPool
import com.welremex.shdr_sdk.utils.launchUI
import com.welremex.shdr_sdk.utils.withContextCommonPool

/**
 * @desc 人脸识别任务
 */
class FaceRecognitionTask(
    private val owner: LifecycleOwner,
    private val mediaData: IMediaData,
    private val recordingAI: tpdr_ai,
    private val faceRecogInfo: AICheck,
    private val storagePath: String,
    private val isFrontCamera: Boolean = true
) : AITask(owner) {

    /**
     * Posting to the main looper means every tick, and so each frame grab and cnt update, runs on
     * the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    private lateinit var runnable: Runnable

    private var cnt = 0

    /**
     * Decodes launched but not finished yet; capture waits until this drops back to zero.
     */
    private var pending = 0
    override fun start() {
        callBack.onTaskStart()
        // Clearing the detector first keeps a best image from an earlier run from being reused.
        recordingAI.clear()
        runnable = object : Runnable {
            override fun run() {
                // After 16 frames the tick is not reposted; if decodes are still running, the last
                // one to finish calls captureFinished. Frames go out at 300 through 4800 ms and
                // this check runs at 5100 ms.
                if (cnt == 16) {
                    if (pending == 0) {
                        captureFinished()
                    }
                } else {
                    // frame is grabbed on the main thread, decoding and detection run in the background
                    val imageData = mediaData.getImageData()
                    // Counted before the launch so the completion check cannot see zero while this
                    // frame is in flight.
                    pending++
                    launchUI(job) {
                        withContextCommonPool {
                            val imageDataBitmap = BitmapUtils.decode2Bitmap(
                                imageData,
                                mediaData.getImageWidth(),
                                mediaData.getImageHeight()
                            )
                            // Several decodes can run on the pool at once, but the detector is one
                            // shared object.
                            synchronized(recordingAI) {
                                recordingAI.detectFaceWithQuality(imageDataBitmap)
                            }
                        }
                        pending--
                        if (cnt == 16 && pending == 0) {
                            captureFinished()
                        }
                    }
                    cnt++
                    handler.postDelayed(this, 300)
                }
            }
        }
        handler.postDelayed(runnable, 300)
    }

    override fun stop() {
        // Only queued ticks are removed; decodes already launched still finish, and once 16 frames
        // were reached the last of them still calls captureFinished.
        handler.removeCallbacks(runnable)
    }

    private fun captureFinished() {
        // Drops the pending 5100 ms tick when a finishing decode got here first, so
        // captureFinished runs only once.
        handler.removeCallbacks(runnable)
        // When no face image was kept, no request is sent, but onTaskFinished is still called.
        if (recordingAI.highestQualityImage.originImage != null) {
            Log.d("faceRecognitionTask",recordingAI.highestQualityImage.result.`object`.size.toString())
            //把这个照片存起来并调用接口做人脸识别工作
            val bitmap: Bitmap = recordingAI.highestQualityImage.originImage
            val filePath = BitmapUtils.save2File(storagePath, bitmap)
            val result = recordingAI.highestQualityImage.result
            requestFaceRecognition(filePath, result)

        }
        // Runs right after the request coroutine is launched, so it comes before the
        // onFaceRecognitionResult callback.
        callBack.onTaskFinished()
    }

    /**
     * 人脸识别
     */
    private fun requestFaceRecognition(
        filePath: String,
        faceResult: TPDoubleRecordingResult
    ) {
        val rects = mutableListOf<FaceRect>()
        for (rect in faceResult.`object`) {
            rects.add(
                FaceRect(
                    rect.left,
                    rect.top,
                    rect.right,
                    rect.bottom
                )
            )
        }
        val rectJson = Gson().toJson(rects)

        val persons = mutableListOf<Person>()
        for (person in faceRecogInfo.personsOnScreen) {
            persons.add(
                Person(
                    person.role,
                    person.name,
                    MappingUtils.mapGender(person.gender),
                    person.birthday,
                    person.certiType,
                    person.certiCode
                )
            )
        }
        val personsJson = Gson().toJson(persons)

        val parts = mapOf(
            "faceRects" to rectJson,
            "persons" to personsJson,
            "sequenceNo" to StringUtils.generateSequenceNo()
        )
        val formData = mapOf(
            "imageFile" to filePath
        )
        val multipartRequest =
            RequestUtils.createMultipartRequest(parts, formData)
        val service =
            AIServiceManager.getInstance().createService(RecordService::class.java)
        launchUI(job) {
            try {
                // blockingFirst waits for the service's first emission inside
                // withContextCommonPool, the same helper used for decoding.
                val response = withContextCommonPool {
                    XLog.e(multipartRequest.toString())
                    service.getFaceRecogResult(multipartRequest)
                        .blockingFirst()
                }
                if (response.isSuccess && response.data != null) {
                    if (response.data.success) {
                        // A null or empty result list counts as failure even when the call itself
                        // succeeded.
                        if (response.data.result != null && response.data.result.size > 0) {
                            // Success needs every returned entry to have faceFound true; with two
                            // entries where one is false, results holds one item and the check
                            // fails.
                            val results = response.data.result.filter {
                                !it.faceFound
                            }
                            val empty = results.isEmpty()
                            XLog.e("人脸识别结果$empty")
                            if (empty) {
                                callBack.onFaceRecognitionResult(true,"人脸识别成功")
                            } else {
                                callBack.onFaceRecognitionResult(false,"人脸识别失败")
                            }
                        } else {
                            callBack.onFaceRecognitionResult(false,"人脸识别失败")
                        }
                    } else {
                        callBack.onFaceRecognitionResult(false,"人脸识别失败")
                    }
                } else {
                    callBack.onFaceRecognitionResult(false,"服务器异常")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                callBack.onFaceRecognitionResult(false,"人脸比对异常")
            }
        }
    }


}
