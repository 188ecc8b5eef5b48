package com.welremex.shdr_sdk.record

import android.media.AudioManager
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.ToastUtils
import com.iflytek.cloud.SpeechSynthesizer
import com.iflytek.cloud.SynthesizerListener
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BaseMVPActivity
import com.welremex.shdr_sdk.detail.RoleEntity
import com.welremex.shdr_sdk.dialog.BaseSelectDialog
import com.welremex.shdr_sdk.extensions.bringToFrontWithVisibility
import com.welremex.shdr_sdk.extensions.splitWithLength
import com.welremex.shdr_sdk.record.camera.RecordManager
import com.welremex.shdr_sdk.record.contract.IRecordPresenter
import com.welremex.shdr_sdk.record.contract.IRecordView
import com.welremex.shdr_sdk.record.task.AITask
import com.welremex.shdr_sdk.record.task.IMediaData
import com.welremex.shdr_sdk.record.ui.ElectronicSignView
import com.welremex.shdr_sdk.record.ui.ReverseRelativeLayout
import com.welremex.shdr_sdk.record.ui.ScrollTextureView
import com.welremex.shdr_sdk.service.model.DocShowConfig
import com.welremex.shdr_sdk.service.model.ElectronicSignConfig
import com.welremex.shdr_sdk.service.model.ElectronicSignInfo
import com.welremex.shdr_sdk.service.model.ForceReadConfig
import com.welremex.shdr_sdk.service.model.StepItem
import com.welremex.shdr_sdk.upload.service.OnUploadListener
import com.welremex.shdr_sdk.utils.StringUtils

class RecordActivity : BaseMVPActivity<IRecordView, IRecordPresenter>(), IRecordView, IMediaData, LifecycleOwner,
    AITask.CallBack, ElectronicSignView.OnElectronicSignListener, SynthesizerListener,
    AudioManager.OnAudioFocusChangeListener, OnUploadListener {

    private var recordManager = RecordManager.getInstance()   // 录制相关功能管理
    private var docShowConfig: DocShowConfig? = null  // 文档展示配置
    private var currentStep = -1    // 记录当前录制步骤
    private var currentTask: AITask? = null // 智能监控类
    private var recordedTime = 0     // 录制总时长
    private var speechFinishTime = 0  // 播报结束时间
    private var stepStartTime = 0  // 步骤开始时间

    private var stopRecordDialog: BaseSelectDialog? = null         // 停止录制弹窗
    private var currentCheckType = -1 // 自动检测类型，0：无自动检测，1：签名，2：语音识别
    private var isBroadcast = true  // 是否是人员播报
    private var isSelfSpeech = false  // 是否是自读自说
    private var stepItems = ArrayList<StepItem>()  // 录制步骤列表
    private var speechSynthesizer: SpeechSynthesizer? = null   // 语音合成器

    private var speechRecogOn = true    // 语音识别开关是否打开
    private var faceRecogOn = true  // 人脸识别开关是否打开
    private var idRecogOn = true // 身份证识别开关是否打开
    private var titleRecogOn = true // 标题识别开关是否打开
    private lateinit var recordType: String
    private var isInsuredOrGuardian: String? = null // 是否是被保人或监护人
    private var signRole: String? = null
    private var signType: String? = null

    private var speakArrays: ArrayList<String> = ArrayList()
    private var userOpen = false

    private var electronicSignOn = false    // 电子签名是否打开
    private var isHide = true
    private var electronicSign = true
    private var electronicSignView: ElectronicSignView? = null // 电子签名类
    private var forceReadConfig: ForceReadConfig? = null

    private var finished = false  // 标记录制页面是否已经销毁，用于在异步回调中判断页面状态。
    private var isSigning = false // 是否正在签名

    private var checkSameStep = 0  // 查勘环节重复步骤

    private var idList: ArrayList<RoleEntity>? = null  //人员信息列表
    private lateinit var policyNumList: ArrayList<String>  // 保单号
    private lateinit var appntName: String // 投保人名称
    private var appntGender = 0  // 投保人性别
    private lateinit var recordingNo: String // 记录单号


    // 显示结束录制确认弹窗
    private fun showStopRecordDialog() {
        if (finished) return
        // An already visible dialog is not shown again. The dialog is built once and reused on
        // later calls.
        if (stopRecordDialog != null && stopRecordDialog!!.isShowing) return

        if (stopRecordDialog == null) {
            stopRecordDialog = BaseSelectDialog.Builder().setContext(this)
                .setMessage("我已确认录制过程符合标准，是否结束录制？")
                .setOnConfirmListener {
                    stopRecordDialog!!.dismiss()
                    stopRecording()
                }
                .setOnCancelListener {
                    stopRecordDialog!!.dismiss()
                    // On cancel, self-read without signing shows the next-step hint; otherwise the
                    // speech area is hidden and the preview result is shown.
                    if (isSelfRead() && !isElectronicSignAvailable()) {
                        showNextStep(true)
                    } else {
                        findViewById<RelativeLayout>(R.id.rl_speech_tpsl).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.ll_preview_result_tpsl).visibility = View.VISIBLE
                    }
                }.build()
        }
        // Back presses and outside touches cannot close it, so only the two buttons end the
        // dialog.
        stopRecordDialog?.setCancelable(false)
        stopRecordDialog?.setCanceledOnTouchOutside(false)
        stopRecordDialog?.show()
    }

    // 显示或隐藏底部提示
    private fun showNextStep(show: Boolean) {
        val view = findViewById<TextView>(R.id.tv_next_step_tpsl)
        view.bringToFrontWithVisibility(show)
    }

    // 显示或隐藏电子签名的下一步按钮及提示
    private fun showElectronicNextStep(show: Boolean, listener: View.OnClickListener? = null) {
        val view = findViewById<TextView>(R.id.tv_electronic_next_step_tpsl)
        view.bringToFrontWithVisibility(show)

        val ll = findViewById<View>(R.id.ll_electronic_next_step_hint_tpsl)
        ll.bringToFrontWithVisibility(show)

        if (listener != null) {
            findViewById<TextView>(R.id.tv_electronic_next_step_tpsl).setOnClickListener(listener)
        }
    }

    // 让标题和步骤数字显示在最前
    private fun bringTop2Front(show: Boolean = true) {
        val viewLl = findViewById<LinearLayout>(R.id.ll_top_tpsl)
        viewLl.bringToFrontWithVisibility(show)

        val viewTv = findViewById<TextView>(R.id.tv_step_num_tpsl)
        viewTv.bringToFrontWithVisibility(show)
    }

    // 判断是否是自读自说的模式
    private fun isSelfRead(): Boolean {
        // Self-read applies when not in broadcast mode, or when self-speech is set even in
        // broadcast mode.
        return !isBroadcast || isSelfSpeech
    }

    // 电子签名是否可用
    private fun isElectronicSignAvailable(): Boolean {
        return electronicSignOn && electronicSign
    }

    private fun startSteps() {
        // Steps are not started once the page is marked finished, since this also runs from
        // asynchronous callbacks.
        if (finished) return

        // 让播报区域快速滚动到顶部
        findViewById<ScrollView>(R.id.sc_speech_text_tpsl).fullScroll(ScrollView.FOCUS_UP)
        // 查看更多显示
        if (currentStep == 0) {
            showSpeechLayout()
        }

        Log.d("record_activity", "currentStep = $currentStep")

        if (userOpen) {
            // userOpen is cleared so the auto-scroll runs once per request.
            autoScroll()
            userOpen = false
        }

        // 所有步骤结束后显示预览结果，并停留在最后一个步骤
        if (currentStep >= stepItems.size) {
            showPreviewResult()
            // Clamp back to the last index so later stepItems[currentStep] reads stay in range;
            // with an empty list this leaves currentStep at -1.
            currentStep = stepItems.size - 1
            return
        }

        val item = stepItems[currentStep]
        // Shown 1-based, e.g. index 2 of 5 steps displays "3/5".
        findViewById<TextView>(R.id.tv_step_num_tpsl).text = "${currentStep + 1}/${stepItems.size}"
        findViewById<TextView>(R.id.tv_speech_title_tpsl).text =
            item.stepName + " (${currentStep + 1}/${stepItems.size})"

        // 无论自读自说还是人员播报都显示播报文案
        val speechContent = item.talkContent + item.question + "\n\n\n\n"
        findViewById<TextView>(R.id.tv_speech_content_tpsl).text = speechContent

        // 步骤是否需要翻页及开放交互控件
        findViewById<ScrollTextureView>(R.id.sv_tpsl).setAllowScroll(!isSelfRead() && stepItems[currentStep].isRead())
        findViewById<ImageView>(R.id.iv_arrow_speech_tpsl).isClickable = !isSelfRead() && stepItems[currentStep].isRead()

        // Auto-scroll happens once, because isHide is cleared after the first read step without a
        // document.
        if (!isSelfRead() && item.isRead() && item.docShow == null && isHide) {
            smoothScroll(true)
            isHide = false
        }

        // 在此处获取当前录制时间
        stepStartTime = recordedTime
        val checkItem = item.postCheck
        // Self-read steps never run a check. Recognition types 2, 7, 4 and 8 fall back to 0 when
        // their switch is off, types 1, 3, 5 and 6 pass through regardless, and any other type
        // becomes 0.
        currentCheckType = if (isSelfRead() || checkItem?.size == 0) {
            0
        } else {
            when (item.postCheck[0].checkType) {
                2 -> if (speechRecogOn) 2 else 0
                7 -> if (faceRecogOn) 7 else 0
                4 -> if (idRecogOn) 4 else 0
                8 -> if (titleRecogOn) 8 else 0
                1 -> 1
                3 -> 3
                6 -> 6
                5 -> 5
                else -> 0
            }
        }

        Log.d("record_activity", "currentCheckType = $currentCheckType")

        if (stepItems.size > 1) {
            val checkStep = (1 until stepItems.size).random()
            if (checkSameStep == -1) {
                checkSameStep = checkStep
            }
        }

        // 非自读自说(人员播报)，创建穿插监测
        if (!isSelfRead() && currentStep >= 0) {
            startInCameraTask()
        }

        // 播放语音合成
        if (!isSelfRead() && item.isRead()) {
            recordManager.setAudioAmplify(false)
            // The spoken text prefers talkTTS when present, while the screen always shows
            // talkContent.
            val speechText = if (item.talkTTS == null) item.talkContent + item.question
            else item.talkTTS + item.question
            speakArrays.clear()
            // 字数大于1000时拆分后分段播报
            if (speechText.length > 1000) {
                speakArrays = ArrayList(speechText.splitWithLength().filter { it.isNotEmpty() })
                if (speakArrays.isNotEmpty()) {
                    setParam()
                    speechSynthesizer?.startSpeaking(speakArrays[0], this)
                }
            } else {
                speakArrays.add(speechText)
                setParam()
                speechSynthesizer?.startSpeaking(speechText, this)
            }
        } else {
            // 自读自说/无播报直接进行自动检测任务
            startTask()
        }
    }

    // 结束当前步骤并进入下一步骤
    private fun endSteps() {
        if (finished) return
        // Drop the finished task before starting the next step.
        currentTask = null
        // The end time is recorded before the index moves on, so it belongs to the step just
        // finished.
        updateStepEndTime()
        currentStep++
        speechFinishTime = 0
        startSteps()
    }

    private fun startTask() {
        // 优先进行电子签名
        if (isElectronicSignAvailable() && stepItems[currentStep].docShow != null) {
            signType = "0"
            startElectronicSign()
            return
        }

        when (currentCheckType) {
            0 -> {
                // 无监测关联场景
                showNextStep(true)
            }
            1 -> {
                signRole = "0"
                signType = "1"
                startElectronicSign()
            }
            2 -> {
                // 语音识别
                startSpeechRecognition()
            }
            4 -> {
                // 身份证识别
                startIDRecognition()
            }
            5 -> {
                // 自动跳转到指定步骤，配置缺失或不正确时提示手动跳转
                val checkItem = stepItems[currentStep].postCheck
                // A missing check list or a first check without jumpOnSuccess falls back to a
                // manual next step.
                if (checkItem == null || checkItem.size <= 0 || !checkItem[0].jumpOnSuccess) {
                    ToastUtils.showShort("自动跳转配置出错，请手动跳转")
                    showNextStep(true)
                } else {
                    startAutoJumpTask()
                }
            }
            6 -> {
                // Role "1" when isInsuredOrGuardian is "0", otherwise role "2".
                signRole =
                    if (TextUtils.equals(isInsuredOrGuardian, "0")) "1"
                    else "2"
                signType = "1"
                startElectronicSign()
            }
            7 -> {
                // 人脸比对
                startFaceRecognition()
            }
            8 -> {
                // 标题识别
                startTitleRecognition()
            }
        }
    }

    private fun stopTask() {
        currentTask?.stop()
        // Calling this again with no task does nothing.
        currentTask = null
    }

    private fun startElectronicSign() {
        val totalSteps = "${currentStep + 1}/${stepItems.size}"
        // Policy numbers are joined with commas for the sign header.
        val policyNoList = StringUtils.policyNum2Str(policyNumList, ",")
        val baseInfo = ElectronicSignInfo(totalSteps, policyNoList, recordType, appntName, appntGender)
        var roleEntity: RoleEntity? = null

        val ids = idList
        if (ids != null) {
            // Signer role "0" selects the entity with role 2, any other value selects role 3.
            // first() throws if no entry matches.
            roleEntity = ids.filter {
                if (signRole == "0") {
                    it.role == 2
                } else {
                    it.role == 3
                }
            }.first()
        }

        electronicSignView = ElectronicSignView(
            this, recordingNo, stepItems[currentStep], baseInfo,
            ElectronicSignConfig(docShowConfig?.signOnShow?.local, forceReadConfig),
            signType, signRole, roleEntity?.name ?: "", roleEntity?.idNo ?: ""
        ).apply { setOnElectronicSignListener(this@RecordActivity) }

        findViewById<RelativeLayout>(R.id.rl_root_tpsl)
            .addView(
                electronicSignView,
                RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
            )

        // 让预览视频区域显示在电子签名上方
        val rlTextureViewRoot = findViewById<RelativeLayout>(R.id.rl_textureview_root_tpsl)
        // Raise the preview above the full-screen sign view just added.
        rlTextureViewRoot.bringToFront()

        // The sign view is already added at this point. Only mirroring, the preview animation and
        // switchThread are skipped when a self-read step follows a step that also had a document
        // and no signing is in progress.
        if (currentStep - 1 >= 0 && isSelfRead() && isElectronicSignAvailable()
            && stepItems[currentStep - 1].docShow != null && !isSigning
        ) {
            return
        }

        // 前置摄像头时镜像预览区域
        if (isFrontCamera()) {
            findViewById<ReverseRelativeLayout>(R.id.rl_textureview_tpsl).setReverse(true)
        }

        showTextureViewAnim()

        recordManager.switchThread(true)
    }
}
