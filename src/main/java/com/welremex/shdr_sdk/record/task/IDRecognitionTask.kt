/*
 * Polls the camera preview every 500 ms and runs the native detector on each frame inside rect. It
 * counts frames of each detected kind (card back, card front, work certificate) and keeps the
 * best-quality frame of each kind. Once each required side has been seen STOP_TASK_NUM times, it
 * saves the kept frames to files and uploads them through requestIDRecognition. Then stopTask
 * cancels polling and reports success. start must run before stop or stopTask, because both remove
 * the lateinit runnable; stop reports a failure naming the first side still missing.
 */
package com.welremex.shdr_sdk.record.task

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import com.evletix.tpaiface_doublerecording.tpdr_ai
import com.google.gson.Gson
import com.welremex.shdr_sdk.record.model.PreviewResult
import com.welremex.shdr_sdk.service.AIServiceManager
import com.welremex.shdr_sdk.service.RecordService
import com.welremex.shdr_sdk.service.model.Person
import com.welremex.shdr_sdk.service.model.StepItem
import com.welremex.shdr_sdk.utils.BitmapUtils
import com.welremex.shdr_sdk.utils.MappingUtils
import com.welremex.shdr_sdk.utils.RequestUtils
import com.welremex.shdr_sdk.utils.StringUtils
import com.welremex.shdr_sdk.utils.launchUI
import com.welremex.shdr_sdk.utils.withContextCommonPool

/**
 *  name : IDRecognitionTask
 *
 *  Desc : 执行身份证/执业证识别任务
 */
class IDRecognitionTask(
    private val owner: LifecycleOwner,
    private val mediaData: IMediaData,
    private val recordingAI: tpdr_ai,
    private val stepItem: StepItem,
    private val rect: Rect,
    private val timeStamp: Int,
    private val speechFinishTime: Int,
    private val storagePath: String,
    private val isFrontCamera: Boolean,
    private var useRecogRes: Boolean = false,
    private val context: Context,
    private val imageView: ImageView
) : AITask(
    owner
) {
    /**
     * Bound to the main looper, so every tick of runnable and every removeCallbacks works on the
     * main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var runnable: Runnable
    private lateinit var result: PreviewResult
    /**
     * Counts ticks, not detections; it starts at 0, so the countdown branch first runs on the 17th
     * tick, about 8.5 s after start.
     */
    private var cnt = 0
    /**
     * Both needs are overwritten in start from idR.side before the first tick uses them.
     */
    private var needIDFront = true
    private var needIDBack = true
    /**
     * Set once an upload batch begins, so detections still in flight from earlier ticks cannot
     * trigger a second upload or a second stopTask.
     */
    var hasStop = false
    private val width = mediaData.getImageWidth()
    private val height = mediaData.getImageHeight()
    var idFrontCnt = 0
    var idBackCnt = 0
    var idWorkCnt = 0
    /**
     * Starting at Int.MIN_VALUE means any real quality beats the initial value.
     */
    private var frontQuality = Int.MIN_VALUE
    private var backQuality = Int.MIN_VALUE
    private var workQuality = Int.MIN_VALUE
    /**
     * Becomes true when that kind's count reaches STOP_TASK_NUM, and stays true, since the counts
     * only grow.
     */
    var captureIDFront = false
    var captureIDBack = false
    var captureIDWork = false
    /**
     * Assigned only from frames that arrived as bitmaps; when it is null, the upload decodes the
     * kept bytes instead.
     */
    var idBackBitmap : Bitmap? = null
    var idFrontBitmap : Bitmap? = null
    var idWorkBitmap : Bitmap? = null
    /**
     * Bytes of the best frame so far; the isInitialized checks below guarantee that the first
     * detected frame of a kind is always kept.
     */
    lateinit var idBackData : ByteArray
    lateinit var idFrontData : ByteArray
    lateinit var idWorkData : ByteArray

    override fun start() {
        // Forced to false, so stopTask reports the result itself and requestIDRecognition reports
        // nothing from the network response.
        useRecogRes = false
        callBack.onTaskStart()
        recordingAI.clear()
        Log.d("idRecognitionTask", "rect = ${rect}")
        // Requires postCheck to hold at least one item; otherwise the indexing throws before
        // polling starts.
        val checkItem = stepItem.postCheck[0]
        // Side 1 needs the front only, 2 the back only, and 3 or a missing idR needs both; for
        // example, side = 2 gives needIDFront false and needIDBack true.
        val side = checkItem.idR?.side ?: 3
        needIDFront = side == 1 || side == 3
        needIDBack = side == 2 || side == 3

        runnable = object : Runnable {
            override fun run() {
                // Once reached, the page is told to show the countdown on every later tick, not
                // just once; before that, each tick signals a retry.
                if(cnt >= 16){
                    //  老是截取不到身份证和执业证，通知页面展示倒计时
                    callBack.onCountDown()
                }else{
                    callBack.onReTryIdViewRecognition()
                }
                // The frame is read on the tick, before the coroutine starts, so detection and
                // storage use this tick's frame.
                val bitmap = mediaData.getImageDataBitmap()

                val byteArray = mediaData.getImageData()

                // Detection runs on the common pool and its result is handled back on the UI
                // dispatcher. The tick is re-posted without waiting for it, so detections from
                // consecutive ticks can overlap.
                launchUI {
                    val res = withContextCommonPool {
                        // When no bitmap is available, the raw bytes are decoded using the width
                        // and height read at construction; the camera flag is passed as 1 for
                        // front and 0 otherwise.
                        if (bitmap != null) {
                            //  native
                            recordingAI.detectIDCardWithQuality(bitmap, rect, if (isFrontCamera) 1 else 0)
                        } else {
                            val decode2Bitmap = decode2Bitmap(byteArray)
                            //  native
                            recordingAI.detectIDCardWithQuality(decode2Bitmap, rect, if (isFrontCamera) 1 else 0)
                        }
                    }
                    // An empty quality list maps to Int.MIN_VALUE. The stored best quality also
                    // starts there and the comparison is strict, so such a frame is counted but
                    // kept only when no frame of that side has been stored yet.
                    val quality = if(res.quality.isNotEmpty()){
                        res.quality[0]
                    }else{
                        Int.MIN_VALUE
                    }
                    Log.d("idRecognitionTask", "iou = ${res.iou}, rect_type = ${res.rect_type}, object = ${res.`object`.size}, quality = ${quality}")

                    // Type 0 is treated as the card back and type 1 as the front (uploaded with
                    // idSideType 2 and 1); a side that isn't needed is ignored.
                    if(res.rect_type == 0 && needIDBack){
                        idBackCnt += 1
                        // For example, the third back frame makes idBackCnt 3 and sets
                        // captureIDBack.
                        captureIDBack = idBackCnt >= STOP_TASK_NUM
                        // Keeps the frame with the strictly highest quality; a tie keeps the
                        // earlier frame.
                        if(quality > backQuality || !::idBackData.isInitialized){
                            backQuality = quality
                            if(bitmap != null){
                                idBackBitmap = bitmap
                                idBackData = BitmapUtils.bitmap2ByteArray(bitmap)
                            }else{
                                // copyOf gives the task its own array, so later writes to the
                                // array returned by getImageData cannot change the kept frame.
                                idBackData = byteArray.copyOf()
                            }
                        }

                        // The side just completed finishes the task only if the other side is not
                        // needed or is already captured; otherwise the task waits for the other
                        // branch.
                        if(captureIDBack && !hasStop){
                            if(!needIDFront){
                                //  只需要反面
                                hasStop = true
                                if(idBackBitmap != null){
                                    requestIDRecognition(BitmapUtils.save2File(storagePath, idBackBitmap!!), 2, 1)
                                }else{
                                    requestIDRecognition(BitmapUtils.save2File(storagePath, decode2Bitmap(idBackData)), 2, 1)
                                }
                                stopTask()
                            }else if(captureIDFront){
                                hasStop = true
                                //  正反面都需要
                                if(idFrontBitmap != null){
                                    requestIDRecognition(BitmapUtils.save2File(storagePath, idFrontBitmap!!), 1, 1)
                                }else{
                                    requestIDRecognition(BitmapUtils.save2File(storagePath, decode2Bitmap(idFrontData)), 1, 1)
                                }
                                if(idBackBitmap != null){
                                    requestIDRecognition(BitmapUtils.save2File(storagePath, idBackBitmap!!), 2, 1)
                                }else{
                                    requestIDRecognition(BitmapUtils.save2File(storagePath, decode2Bitmap(idBackData)), 2, 1)
                                }
                                stopTask()
                            }
                        }

                    }else if(res.rect_type == 1 && needIDFront){
                        // Mirrors the back branch, with front and back swapped.
                        idFrontCnt += 1
                        captureIDFront = idFrontCnt >= STOP_TASK_NUM
                        if(quality > frontQuality || !::idFrontData.isInitialized){
                            frontQuality = quality
                            if(bitmap != null){
                                idFrontBitmap = bitmap
                                idFrontData = BitmapUtils.bitmap2ByteArray(bitmap)
                            }else{
                                idFrontData = byteArray.copyOf()
                            }
                        }

                        if(captureIDFront && !hasStop){
                            if(!needIDBack){
                                //  只需要正面
                                hasStop = true
                                if(idFrontBitmap != null){
                                    requestIDRecognition(BitmapUtils.save2File(storagePath, idFrontBitmap!!), 1, 1)
                                }else{
                                    requestIDRecognition(BitmapUtils.save2File(storagePath, decode2Bitmap(idFrontData)), 1, 1)
                                }
                                stopTask()
                            }else if(captureIDBack){
                                hasStop = true
                                //  正反面都需要
                                if(idFrontBitmap != null){
                                    requestIDRecognition(BitmapUtils.save2File(storagePath, idFrontBitmap!!), 1, 1)
                                }else{
                                    requestIDRecognition(BitmapUtils.save2File(storagePath, decode2Bitmap(idFrontData)), 1, 1)
                                }
                                if(idBackBitmap != null){
                                    requestIDRecognition(BitmapUtils.save2File(storagePath, idBackBitmap!!), 2, 1)
                                }else{
                                    requestIDRecognition(BitmapUtils.save2File(storagePath, decode2Bitmap(idBackData)), 2, 1)
                                }
                                stopTask()
                            }
                        }

                    }else if(res.rect_type == 2){
                        idWorkCnt += 1
                        captureIDWork = idWorkCnt >= STOP_TASK_NUM
                        //  记录识别结果
                        if(quality > workQuality || !::idWorkData.isInitialized){
                            workQuality = quality
                            if(bitmap != null){
                                idWorkBitmap = bitmap
                                idWorkData = BitmapUtils.bitmap2ByteArray(bitmap)
                            }else{
                                idWorkData = byteArray.copyOf()
                            }
                        }

                        if(captureIDWork && !hasStop){
                            //  执业证
                            hasStop = true
                            if(idWorkBitmap != null){
                                // Sent with idSideType 1 and recogType 909, the combination
                                // requestIDRecognition treats as result-bearing.
                                requestIDRecognition(BitmapUtils.save2File(storagePath, idWorkBitmap!!), 1, 909)
                            }else{
                                requestIDRecognition(BitmapUtils.save2File(storagePath, decode2Bitmap(idWorkData)), 1, 909)
                            }
                            stopTask()
                        }

                    }
                }

                // Runs on every tick, whatever the detection outcome, so polling continues until a
                // stop removes the callback.
                cnt += 1
                handler.postDelayed(this, 500L)
            }
        }
        // The first frame is taken 500 ms after start, so at least three ticks (1.5 s) pass before
        // STOP_TASK_NUM can be reached.
        handler.postDelayed(runnable, 500L)
    }

    private fun decode2Bitmap(byteArray: ByteArray):Bitmap{
        return BitmapUtils.decode2Bitmap(byteArray, width, height)
    }


    /**
     * Removes only the pending tick; coroutines already launched may still finish, and hasStop
     * keeps them from acting again.
     */
    private fun stopTask() {
        handler.removeCallbacks(runnable)
        if(!useRecogRes){
            result = PreviewResult(
                stepItem.stepID,
                stepItem.stepName,
                timeStamp,
                speechFinishTime,
                true,
                true
            )
            callBack.onRecognitionResult(result)
        }
        // Success is signalled even when useRecogRes is true and no result has been reported yet.
        callBack.onRecognitionSucc()
    }

    /**
     * Picks the reason in a fixed order: a missing front is reported before a missing back. For
     * example, with side 3, front captured and back not, the reason is the missing-back message.
     */
    override fun stop() {
        handler.removeCallbacks(runnable)
        val s = if (needIDFront && !captureIDFront ) {
            "没展示证件正面"
        }else if(needIDBack && !captureIDBack){
            "没展示证件反面"
        }else{
            "没展示身份证或执业证"
        }
        if(!useRecogRes){
            result = PreviewResult(
                stepItem.stepID,
                stepItem.stepName,
                timeStamp,
                speechFinishTime,
                true,
                false,
                failReason = s
            )
            callBack.onRecognitionResult(result)
        }

        callBack.onTaskFinished()
    }


    /**
     * Builds a multipart request from the person, the focus rect, the side and a fresh sequence
     * number, and attaches the saved image file.
     */
    private fun requestIDRecognition(file: String, idSideType: Int, recogType: Int) {
        val checkItem = stepItem.postCheck[0]
        // Without idR there is no person to send, so nothing is uploaded.
        val apiCheckConfig = checkItem.idR ?: return
        // The same JSON text is sent both as a form field and as a separate argument to
        // getIDRecogResult.
        val focusRect = Gson().toJson(rect)
        // A null birthday becomes an empty string, and recogType is carried into Person so the
        // server sees 1 or 909.
        val person = with(apiCheckConfig.person) {
            Gson().toJson(
                Person(
                    role,
                    name,
                    MappingUtils.mapGender(gender),
                    birthday ?: "",
                    recogType,
                    certiCode
                )
            )
        }
        val params = mapOf(
            Pair("person", person),
            Pair("focusRect", focusRect),
            Pair("idSideType", idSideType.toString()),
            Pair("sequenceNo", StringUtils.generateSequenceNo())
        )
        val files = mapOf(
            Pair("imageFile", file)
        )

        val requestBody = RequestUtils.createMultipartRequest(params, files)
        val recordService = AIServiceManager.getInstance().createService(RecordService::class.java)
        // The network call blocks on the common pool until the first emission arrives, then the
        // handling continues on the UI dispatcher.
        launchUI(job) {
            try {
                val recognitionRes = withContextCommonPool {
                    recordService.getIDRecogResult(focusRect, person, idSideType, requestBody)
                        .blockingFirst()
                }

                // Only when useRecogRes is true does the server answer become the step result;
                // start sets it to false, so after start the response is dropped.
                if(useRecogRes){
                    // Only a work-certificate upload or a front-side upload decides the result, so
                    // a two-sided capture reports once, not twice.
                    if(recogType == 909 || (recogType == 1 && idSideType == 1)){
                        // Success needs all three: a successful response, non-null data, and
                        // data.success set.
                        if (recognitionRes.isSuccess && recognitionRes.data != null && recognitionRes.data!!.success) {
                            result = PreviewResult(
                                stepItem.stepID,
                                stepItem.stepName,
                                timeStamp,
                                speechFinishTime,
                                true,
                                true
                            )
                            callBack.onRecognitionResult(result)
                            return@launchUI
                        }
                        result = PreviewResult(
                            stepItem.stepID,
                            stepItem.stepName,
                            timeStamp,
                            speechFinishTime,
                            true,
                            false,
                            failReason = "识别失败"
                        )
                        callBack.onRecognitionResult(result)
                    }
                }

            } catch (e: Exception) {
                // A failed call or parsing error gives the interface-error reason, under the same
                // useRecogRes and upload-type filters as a normal response.
                if(useRecogRes){
                    if(recogType == 909 || (recogType == 1 && idSideType == 1)) {
                        result = PreviewResult(
                            stepItem.stepID,
                            stepItem.stepName,
                            timeStamp,
                            speechFinishTime,
                            true,
                            false,
                            failReason = "接口异常"
                        )
                        callBack.onRecognitionResult(result)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Number of detections of one kind needed before that kind counts as captured.
         */
        const val STOP_TASK_NUM = 3
    }

}
