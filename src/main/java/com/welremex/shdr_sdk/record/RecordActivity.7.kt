package com.welremex.shdr_sdk.record

import android.graphics.Rect
import android.graphics.drawable.AnimationDrawable
import android.media.AudioManager
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.evletix.tpaiface_doublerecording.tpdr_ai
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.iflytek.cloud.SynthesizerListener
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BaseMVPActivity
import com.welremex.shdr_sdk.extensions.MATCH_PARENT
import com.welremex.shdr_sdk.extensions.normalize2SpecLength
import com.welremex.shdr_sdk.record.camera.RecordManager
import com.welremex.shdr_sdk.record.contract.IRecordPresenter
import com.welremex.shdr_sdk.record.contract.IRecordView
import com.welremex.shdr_sdk.record.task.AITask
import com.welremex.shdr_sdk.record.task.FaceRecognitionTask
import com.welremex.shdr_sdk.record.task.IDRecognitionTask
import com.welremex.shdr_sdk.record.task.IMediaData
import com.welremex.shdr_sdk.record.task.SpeechRecognitionTask
import com.welremex.shdr_sdk.record.task.TitleRecognitionTask
import com.welremex.shdr_sdk.record.ui.ElectronicSignView
import com.welremex.shdr_sdk.record.ui.FaceRecognitionView
import com.welremex.shdr_sdk.record.ui.IDMaskView
import com.welremex.shdr_sdk.record.ui.SpeechRecognitionSuccView
import com.welremex.shdr_sdk.record.ui.TitleMaskView
import com.welremex.shdr_sdk.record.websocket.SimpleListener
import com.welremex.shdr_sdk.record.websocket.response.ErrorResponse
import com.welremex.shdr_sdk.service.WSManager
import com.welremex.shdr_sdk.service.model.AICheck
import com.welremex.shdr_sdk.service.model.Answerer
import com.welremex.shdr_sdk.service.model.SpeechRecogInit
import com.welremex.shdr_sdk.service.model.SpeechRecogInitContent
import com.welremex.shdr_sdk.service.model.SpeechRecogResponse
import com.welremex.shdr_sdk.service.model.StepItem
import com.welremex.shdr_sdk.service.response.Response
import com.welremex.shdr_sdk.upload.service.OnUploadListener
import com.welremex.shdr_sdk.utils.MappingUtils
import com.welremex.shdr_sdk.utils.StringUtils

class RecordActivity : BaseMVPActivity<IRecordView, IRecordPresenter>(), IRecordView, IMediaData, LifecycleOwner,
    AITask.CallBack, ElectronicSignView.OnElectronicSignListener, SynthesizerListener,
    AudioManager.OnAudioFocusChangeListener, OnUploadListener {

    private var currentTask: AITask? = null //当前的AI项目
    private lateinit var faceRecogInfo: AICheck

    //自定义view定义
    private lateinit var faceRecognitionView: FaceRecognitionView //赛博人脸的view
    private var finished = false
    lateinit var handler: Handler
    private lateinit var idRecognitionView: IDMaskView
    private var listener: SimpleListener? = null
    private var speechFinishTime = 0
    private var stepStartTime = 0
    private lateinit var storagePath: String
    private lateinit var titleRecognitionView: TitleMaskView

    //record
    private var recordManager = RecordManager.getInstance()
    /**
     * Stays -1 until a step is chosen; every stepItems[currentStep] read before that throws.
     */
    private var currentStep = -1
    private var currentCheckType = -1 //当前checkItem.checkType
    private var stepItems = ArrayList<StepItem>()
    var recordingAI = tpdr_ai.getInstance()

    private lateinit var runnable: Runnable

    private fun startSpeechRecognition() {
        findViewById<TextView>(R.id.tv_speech_recog_result_tpsl).text = ""
        val item = stepItems[currentStep]
        val task = SpeechRecognitionTask(
            this, item, stepStartTime,
            speechFinishTime
        )
        currentTask = task
        handler.postDelayed(runnable, 5000L)

        if (listener == null) {
            Log.d("websocket", "add listener")
            listener = object : SimpleListener() {
                override fun onSendDataError(errorResponse: ErrorResponse?) {

                }

                override fun <T> onMessage(message: String?, data: T) {
                    Log.d("websocket", "recognition message = $message")
                    if (message == null) return
                    // The listener is created once and reused for every speech step, and only its
                    // param changes. Messages and connects are handled only while param is the
                    // current step's item, so events for an earlier step are dropped.
                    if (param is StepItem && (param as StepItem) == stepItems[currentStep]) {
                        try {
                            val response: Response<SpeechRecogResponse>? = Gson().fromJson(
                                message,
                                object : TypeToken<Response<SpeechRecogResponse>>() {}.type
                            )
                            if (response != null && response.isSuccess && response.data != null) {
                                if ((response.data as SpeechRecogResponse).type == 1) {
                                    recordManager.startSpeechRecognition(false)
                                } else if ((response.data as SpeechRecogResponse).type == 2) {
                                    // 说话结束
                                    if (currentTask is SpeechRecognitionTask && (currentTask as SpeechRecognitionTask).recognitionSucc()) {
                                        // A second "speech ended" message after success is
                                        // ignored, so recognizeSucc() and the success overlay run
                                        // at most once per task.
                                        return
                                    }
                                    val resultData: SpeechRecogResponse? = response.data as SpeechRecogResponse
                                    var text = resultData?.result?.voiceText
                                    if (text == null) {
                                        text = ""
                                    }
                                    text = text.normalize2SpecLength(32)
                                    findViewById<TextView>(R.id.tv_speech_recog_result_tpsl).text = text
                                    // A successful result cancels the pending 5-second runnable;
                                    // otherwise it fires as scheduled in startSpeechRecognition.
                                    if (resultData != null && resultData.success) {
                                        // 识别出结果
                                        handler.removeCallbacks(runnable)
                                        // 回调task识别成功
                                        if (currentTask is SpeechRecognitionTask) {
                                            (currentTask as SpeechRecognitionTask).recognizeSucc()
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            Log.d("websocket", "websocket exception")
                        }
                    }
                }

                override fun onConnected() {
                    // The connect handler sends the init command only for the current step. With
                    // no postCheck nothing is sent, and a null vaR throws here.
                    if (param is StepItem && (param as StepItem) == stepItems[currentStep]) {
                        /* 发初始化命令*/
                        val stepItem = stepItems[currentStep]
                        if (stepItem.postCheck.isEmpty()) return
                        val checkItem = stepItem.postCheck[0]
                        val speechRecog = checkItem.vaR!!
                        val recogAnswerer = speechRecog.answerer
                        val answerer = Answerer(
                            recogAnswerer.role, recogAnswerer.name,
                            MappingUtils.mapGender(recogAnswerer.gender), recogAnswerer.birthday, recogAnswerer.idType, recogAnswerer.idNo
                        )
                        val content = SpeechRecogInitContent(
                            answerer, speechRecog.expectedAnswer, "pcm", 16000
                        )
                        // The init content declares the audio format as "pcm" at 16000.
                        val speechRecogInit = SpeechRecogInit(1, content)
                        WSManager.getInstance().send(Gson().toJson(speechRecogInit))
                    }
                }
            }
            WSManager.getInstance().setListener(listener as SimpleListener)
        }
        // Must run on every call, including when the listener already exists, so the guards
        // compare against this step's item.
        listener!!.param = item
        task.callBack(this)
        task.start()
    }

    private fun startFaceRecognition() {
        val task = FaceRecognitionTask(
            this, this, recordingAI, faceRecogInfo,
            storagePath, isFrontCamera()
        )
        currentTask = task
        task.callBack(this)
        task.start()
    }

    private fun startIDRecognition() {
        // The region is height/2 * 1.6 wide and centred horizontally, and spans height/4 to
        // 3*height/4 vertically. For 1280x720: 360*1.6 = 576 wide, giving Rect(352, 180, 928,
        // 540). height/2 is integer division before scaling.
        val width = recordManager.imageWidth
        val height = recordManager.imageHeight
        // ID识别区域
        val rect = Rect(
            (width - (height / 2 * 1.6).toInt()) / 2,
            height / 4,
            (width - (height / 2 * 1.6).toInt()) / 2 + (height / 2 * 1.6).toInt(),
            height / 4 + height / 2
        )
        val task = IDRecognitionTask(
            this, this, recordingAI, stepItems[currentStep], rect,
            stepStartTime, speechFinishTime,
            storagePath, isFrontCamera(),
            false, this, findViewById<ImageView>(R.id.ivTest)
        )
        currentTask = task
        task.callBack(this)
        task.start()
    }

    private fun startTitleRecognition() {
        // The region is a full-width band height/4 tall and centred vertically. For 720 high: top
        // (720-180)/2 = 270, bottom 450.
        val width = recordManager.imageWidth
        val height = recordManager.imageHeight
        // 表头识别区域

        val rect = Rect(
            0,
            (height - height / 4) / 2,
            0 + width,
            (height - height / 4) / 2 + height / 4
        )
        val task = TitleRecognitionTask(
            this, this, recordingAI, stepItems[currentStep], rect,
            stepStartTime, speechFinishTime,
            storagePath, isFrontCamera()
        )
        currentTask = task
        task.callBack(this)
        task.start()
    }

    // AI 相关
    override fun onTaskStart() {
        when (currentCheckType) {
            4 -> { // 证件识别
                val screenTips = stepItems[currentStep].postCheck[0].screenTips
                idRecognitionView = IDMaskView(this, screenTips ?: "")
                findViewById<RelativeLayout>(R.id.rl_root_tpsl).addView(
                    idRecognitionView,
                    ViewGroup.LayoutParams(
                        -1,
                        -1
                    )
                )
                bringTop2Front()
            }
            2 -> { // 语音识别
                findViewById<RelativeLayout>(R.id.rl_speech_recognition_tpsl).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_speech_recognition_tpsl).bringToFront()
                (findViewById<ImageView>(R.id.iv_recog_anim_tpsl).background as AnimationDrawable).start()
                findViewById<TextView>(R.id.tv_speech_text_tpsl).text =
                    stepItems[currentStep].postCheck[0].screenTips
                bringTop2Front()
            }
            7 -> { // 人脸识别
                faceRecognitionView = FaceRecognitionView(this)
                faceRecognitionView.setHintText(
                    StringUtils.generateInCameraHintTextWithEnter(faceRecogInfo.personsOnScreen)
                )
                findViewById<RelativeLayout>(R.id.rl_root_tpsl).addView(
                    faceRecognitionView,
                    ViewGroup.LayoutParams(
                        -1,
                        -1
                    )
                )
                bringTop2Front()
            }
            8 -> { // 表头识别
                val screenTips = stepItems[currentStep].postCheck[0].screenTips
                titleRecognitionView = TitleMaskView(this, screenTips)
                findViewById<RelativeLayout>(R.id.rl_root_tpsl).addView(
                    titleRecognitionView,
                    ViewGroup.LayoutParams(
                        -1,
                        -1
                    )
                )
                // Title recognition shows the next-step control at once. ID recognition shows it
                // only when onCountDown fires.
                showNextStep(true)
                bringTop2Front()
            }
            else -> { }
        }
    }

    /**
     * Once finished is set, late task callbacks do no UI work and do not call endSteps() again.
     */
    override fun onTaskFinished() {
        if (finished) return

        when (currentCheckType) {
            4 -> {
                showNextStep(false)
                findViewById<RelativeLayout>(R.id.rl_root_tpsl).removeView(idRecognitionView)
                endSteps() //结束,进行下一步
            }
            7 -> {
                (faceRecognitionView.parent as ViewGroup).removeView(faceRecognitionView)
                endSteps()
            }
            2 -> {
                showNextStep(false)
                // Speech capture is stopped before the panel is hidden, so no audio keeps
                // streaming after the step ends.
                recordManager.stopSpeechRecognition()
                findViewById<RelativeLayout>(R.id.rl_speech_recognition_tpsl).visibility = View.GONE
                endSteps()
            }
            8 -> {
                showNextStep(false)
                findViewById<RelativeLayout>(R.id.rl_root_tpsl).removeView(titleRecognitionView)
                endSteps()
            }
            else -> { }
        }

    }

    /**
     * Only speech and ID overlays are torn down here. Face and title overlays are removed only in
     * onTaskFinished.
     */
    override fun onRecognitionSucc() {
        showNextStep(false)
        when (currentCheckType) {
            2 -> {
                recordManager.stopSpeechRecognition()
                findViewById<RelativeLayout>(R.id.rl_speech_recognition_tpsl).visibility = View.GONE
            }
            4 -> {
                // 删除掉ID界面的view
                findViewById<RelativeLayout>(R.id.rl_root_tpsl).removeView(idRecognitionView)
            }
            else -> { }
        }

        // The success view is removed and the step ended only after 2000 ms, so endSteps() runs on
        // the handler's thread after the delay, not inside this callback.
        val successView = SpeechRecognitionSuccView(this)
        findViewById<RelativeLayout>(R.id.rl_root_tpsl).addView(successView, MATCH_PARENT)
        handler.postDelayed(
            {
                findViewById<RelativeLayout>(R.id.rl_root_tpsl).removeView(successView)
                endSteps()
            },
            2000L
        )
    }

    /**
     * Only ID recognition (type 4) reacts to the countdown.
     */
    override fun onCountDown() {
        if (currentCheckType == 4) {
            showNextStep(true)
        }
    }
}
