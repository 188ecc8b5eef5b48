package com.welremex.shdr_sdk.record

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.SystemClock
import android.view.View
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import com.iflytek.cloud.SynthesizerListener
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BaseMVPActivity
import com.welremex.shdr_sdk.detail.RoleEntity
import com.welremex.shdr_sdk.dialog.BaseSelectDialog
import com.welremex.shdr_sdk.record.camera.RecordManager
import com.welremex.shdr_sdk.record.contract.IRecordPresenter
import com.welremex.shdr_sdk.record.contract.IRecordView
import com.welremex.shdr_sdk.record.model.PreviewResult
import com.welremex.shdr_sdk.record.task.AITask
import com.welremex.shdr_sdk.record.task.IMediaData
import com.welremex.shdr_sdk.record.ui.ElectronicSignView
import com.welremex.shdr_sdk.record.ui.ReverseRelativeLayout
import com.welremex.shdr_sdk.service.MeetingScreenRecorderService
import com.welremex.shdr_sdk.service.model.AICheck
import com.welremex.shdr_sdk.service.model.GeoLocation
import com.welremex.shdr_sdk.service.model.RecordStartVerificationRequest
import com.welremex.shdr_sdk.service.model.StepItem
import com.welremex.shdr_sdk.upload.service.OnUploadListener
import com.welremex.shdr_sdk.utils.Configs
import com.welremex.shdr_sdk.utils.DateUtils
import com.welremex.shdr_sdk.utils.DisplayUtils
import com.welremex.shdr_sdk.utils.LocationUtils
import com.welremex.shdr_sdk.utils.StringUtils

class RecordActivity : BaseMVPActivity<IRecordView, IRecordPresenter>(), IRecordView, IMediaData,
        LifecycleOwner, AITask.CallBack, ElectronicSignView.OnElectronicSignListener, SynthesizerListener,
        AudioManager.OnAudioFocusChangeListener, OnUploadListener {

    private lateinit var handler: Handler
    private lateinit var faceRecogInfo:AICheck
    private var textureViewMargin = 0

    private var recordManager: RecordManager = RecordManager.getInstance()

    private var showTime = false

    private var stepStartTime = 0
    private var speechFinishTime = 0
    private var finished = false

    private lateinit var recordMode:String

    private var recordedTime = 0
    private var currentStep = -1
    private var currentCheckType = -1
    private var recordStartTime = ""
    private var stepItems = ArrayList<StepItem>()
    private var recordFinishNotifySucc = false

    private var warningDialog: BaseSelectDialog? = null
    private var showLocation = false
    private lateinit var policyNumList:ArrayList<String>
    private var idList:ArrayList<RoleEntity>? = null

    private var geoLocations: ArrayList<GeoLocation>? = null

    private var showCheckFace = false
    private var allScreenshot = false

    private fun onBackClicked(view: View) {
        onBackPressed()
    }

    private fun onSwitchCameraClicked(view: View) {
        // 切换摄像头
        recordManager.switchCamera()
        // 设置镜像反转
        if (allScreenshot) {
            findViewById<ReverseRelativeLayout>(R.id.rl_textureview_tpsl).setAllReverse(isFrontCamera(), true)
        }
    }

    private fun onStartRecordClicked(view: View) {
        findViewById<TextView>(R.id.tvTips).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_start_record_tpsl).visibility = View.GONE
        // 开启前台服务
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForegroundService(Intent(this, MeetingScreenRecorderService::class.java))
        }
        RecordCountdownTimer(this, 3000L).start()
    }

    private fun onNextStepClicked(view: View) {
            onNextStep()
    }

    private fun onRecordTimeTick(chronometer: Chronometer) {
        // elapsed is in milliseconds since the chronometer base. For example, 65400 ms gives 65 s,
        // which is also stored in recordedTime.
        val elapsed = SystemClock.elapsedRealtime() - chronometer.base
        val seconds = elapsed / 1000
        recordedTime = seconds.toInt()
        findViewById<Chronometer>(R.id.tv_record_time_tpsl).text = DateUtils.time2CountDown(seconds)
        // 设置时间水印
        if (showTime && recordStartTime.isNotEmpty()) {
            // The time watermark is the recording start timestamp plus the elapsed milliseconds,
            // so it advances with the chronometer and not with the device clock.
            findViewById<TextView>(R.id.tv_local_time_tpsl).text = DateUtils.timestamp2Date(DateUtils.date2Timestamp(recordStartTime) + elapsed).toString()
        }
    }

    private fun onRecordBelowTimeTick(chronometer: Chronometer) {
        findViewById<Chronometer>(R.id.tv_record_time_below_tpsl).text = DateUtils.time2CountDown((SystemClock.elapsedRealtime() - chronometer.base) / 1000)
    }


    /**
     * 录制前调用录制开始验证接口
     */
    fun verifyRecordStart() {
        // 录制模式
        recordMode = if (isSelfRead()) {
            // The mode code comes from two flags: self-read with e-sign is "2", self-read without
            // is "1", otherwise "4" with e-sign and "3" without.
            if (isElectronicSignAvailable()) { "2" } else { "1" }
        } else {
            if (isElectronicSignAvailable()) { "4" } else { "3" }
        }

        val request = RecordStartVerificationRequest(
            Configs.source,
            "24002",
            "3.2.0",
            Configs.deviceId,
            StringUtils.policyNum2Str(policyNumList),
            recordMode,
            geoLocations)
        presenter.recordStartVerify(request)
    }

    /**
     * 下一步
     */
    private fun onNextStep() {
        showNextStep(false)

        // Until recordFinishNotifySucc is true, Next only calls stopRequest again and never
        // advances, so this check has to stay ahead of every step branch.
        if (!recordFinishNotifySucc) {
            // 结束录制通知失败
            stopRequest()
            return
        }
        // currentStep is -1 until the first step starts, so the first Next sets up the watermark
        // and location and initialises the presenter instead of ending a step.
        if (currentStep == -1) {
            showLoading("处理中...")
            handleLocation()
            return
        }
        // Self-read steps get no recognition result, so an empty result is filed before the step
        // is ended.
        if (isSelfRead()) {
            // 选择了自己读
            onNoCheckResult()
            // 最后一个步骤
            if (currentStep == stepItems.size - 1) {
                updateStepEndTime()
                if (isElectronicSignAvailable()) {
                    showPreviewResult()
                } else {
                    showStopRecordDialog()
                }
                return
            }
            endSteps()
            return
        }
        // A check type of 0 means the step has no check, so it is ended like a self-read step. Any
        // other type goes through stopTask.
        if (currentCheckType == 0) {
            onNoCheckResult()
            endSteps()
            return
        }
        stopTask()
    }

    /**
     * 设置投被保人水印，并按需获取地理位置后初始化
     */
    private fun handleLocation() {
        // 获取投被保人
        var userNames = ""
        // Only roles 1, 2 and 3 produce a line, and any other role is skipped. Lines are joined
        // with "\n". A null or empty idList leaves the watermark empty.
        idList?.forEach {
            when (it.role) {
                1 -> {
                    if (userNames.isEmpty()) {
                        userNames = "代理人:" + it.name
                    } else {
                        userNames += "\n代理人:" + it.name
                    }
                }
                2 -> {
                    if (userNames.isEmpty()) {
                        userNames = "投保人:" + it.name
                    } else {
                        userNames += "\n投保人:" + it.name
                    }
                }
                3 -> {
                    if (userNames.isEmpty()) {
                        userNames = "被保人:" + it.name
                    } else {
                        userNames += "\n被保人:" + it.name
                    }
                }
            }
        }
        // 设置水印投被保人
        findViewById<TextView>(R.id.tv_info_tpsl).text = userNames

        if (showLocation) {
            // 获取最新的位置
            val newLocation = LocationUtils.getLocation(applicationContext)
            // With no location fix the presenter is not initialised. Loading is hidden and the
            // failure dialog is shown instead.
            if (newLocation == null) {
                hideLoading()
                showGeoInfoFailDialog()
            } else {
                presenter.init(policyNumList, newLocation.longitude.toString(), newLocation.latitude.toString())
            }
        } else {
            presenter.init(policyNumList)
        }
    }


    /**
     * 没有识别结果
     */
    private fun onNoCheckResult() {
        // Requires currentStep to be a valid index into stepItems. onNextStep only gets here after
        // ruling out -1.
        val step = stepItems[currentStep]
        onRecognitionResult(PreviewResult(step.stepID, step.stepName, stepStartTime, speechFinishTime, false, true))
    }

    private fun startTiming() {
        findViewById<ImageView>(R.id.iv_recording_indicator_tpsl).visibility = View.VISIBLE
        (findViewById<ImageView>(R.id.iv_recording_indicator_tpsl).background as AnimationDrawable).start()
        findViewById<TextView>(R.id.tv_recording_indicator_tpsl).text = "录制中"
        findViewById<TextView>(R.id.tv_recording_indicator_tpsl).setTextColor(Color.parseColor("#FF4100"))
        (findViewById<ImageView>(R.id.iv_volume_indicator_tpsl).background as AnimationDrawable).start()
        (findViewById<TextView>(R.id.tv_record_below_indicator_tpsl).background as AnimationDrawable).start()
        // Both chronometers get the same base so the two time displays stay in step.
        val stopTime = SystemClock.elapsedRealtime()
        findViewById<Chronometer>(R.id.tv_record_time_tpsl).base = stopTime
        findViewById<Chronometer>(R.id.tv_record_time_tpsl).start()
        findViewById<Chronometer>(R.id.tv_record_time_below_tpsl).base = stopTime
        findViewById<Chronometer>(R.id.tv_record_time_below_tpsl).start()
    }

    private fun start() {
        findViewById<LinearLayout>(R.id.ll_pre_record_tpsl).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_reverse_camera_tpsl).visibility = View.GONE
        findViewById<View>(R.id.ll_reverse_camera_hint_tpsl).visibility = View.GONE
        findViewById<TextView>(R.id.tv_step_num_tpsl).visibility = View.VISIBLE
        startRecording()
    }

    /**
     * 第一个环节
     */
    private fun startFirstStep() {
        // 人脸识别
        if (showCheckFace && !isSelfRead()) {
            // Face recognition runs only when it is enabled, the step is not self-read and there
            // is at least one person to check. It replaces the step start here.
            if (faceRecogInfo.personsOnScreen.size > 0) {
                currentCheckType = 7
                this.startFaceRecognition()
                return
            }
        }
        // 自己读时立即开始，否则延迟1秒开始
        if (isSelfRead()) {
            currentStep = 0
            startSteps()
        } else {
            // During this 1 s delay currentStep is still -1.
            handler.postDelayed({
                currentStep = 0
                startSteps()
            }, 1000)
        }
    }

    /**
     * 初始化预览画面的位置
     * @param width 预览画面的宽度
     * @param height 预览画面的高度
     */
    private fun initTextureView(width: Int, height: Int) {
        val screenHeight = resources.displayMetrics.heightPixels
        val screenWidth = resources.displayMetrics.widthPixels

        // 设置TextureView的样式
        val layoutParams = findViewById<ReverseRelativeLayout>(R.id.rl_textureview_tpsl).layoutParams
        layoutParams as RelativeLayout.LayoutParams

        layoutParams.height = screenHeight
        // Keeps the preview's aspect ratio at full screen height. For example, a 1920x1080 screen
        // and a 640x480 preview give 1080 * 640 / 480 = 1440. A height of 0 gives Infinity, which
        // toInt clamps to Int.MAX_VALUE, so the width is capped below.
        val expectedWidth = (screenHeight.toDouble() * (width.toDouble() / height)).toInt()

        layoutParams.width = if (expectedWidth > screenWidth) screenWidth else expectedWidth
        findViewById<ReverseRelativeLayout>(R.id.rl_textureview_tpsl).layoutParams = layoutParams

        // 预览界面铺满屏幕不需要移动相关的按钮
        if (layoutParams.width == screenWidth) {
            return
        }

        // Centres the narrower preview. In the example above the margin is (1920 - 1440) / 2 = 240
        // px, and the overlays below are pushed in by it.
        textureViewMargin = (resources.displayMetrics.widthPixels - findViewById<ReverseRelativeLayout>(R.id.rl_textureview_tpsl).layoutParams.width) / 2

        // 关闭按钮
        val closeLayoutParams = findViewById<ImageView>(R.id.iv_close_tpsl).layoutParams as LinearLayout.LayoutParams
        closeLayoutParams.leftMargin = textureViewMargin
        findViewById<ImageView>(R.id.iv_close_tpsl).layoutParams = closeLayoutParams

        // 切换摄像头
        val switchCameraLayoutParams = findViewById<ImageView>(R.id.iv_reverse_camera_tpsl).layoutParams as RelativeLayout.LayoutParams
        switchCameraLayoutParams.rightMargin = textureViewMargin + DisplayUtils.dip2px(this, 20f)
        findViewById<ImageView>(R.id.iv_reverse_camera_tpsl).layoutParams = switchCameraLayoutParams

        // 下一步
        val nextStepLayoutParams = findViewById<TextView>(R.id.tv_next_step_tpsl).layoutParams as RelativeLayout.LayoutParams
        nextStepLayoutParams.rightMargin = textureViewMargin + DisplayUtils.dip2px(this, 20f)
        findViewById<TextView>(R.id.tv_next_step_tpsl).layoutParams = nextStepLayoutParams

        if (showLocation) {
            // 位置信息
            val locationLayoutParams = findViewById<LinearLayout>(R.id.ll_location_tpsl).layoutParams as RelativeLayout.LayoutParams
            locationLayoutParams.leftMargin = textureViewMargin + DisplayUtils.dip2px(this, 16f)
            findViewById<LinearLayout>(R.id.ll_location_tpsl).layoutParams = locationLayoutParams
        }

        if (showTime) {
            // 时间水印
            val timeLayoutParams = findViewById<TextView>(R.id.tv_local_time_tpsl).layoutParams as RelativeLayout.LayoutParams
            timeLayoutParams.leftMargin = textureViewMargin + DisplayUtils.dip2px(this, 16f)
            findViewById<TextView>(R.id.tv_local_time_tpsl).layoutParams = timeLayoutParams
        }
    }

    /**
     * 显示重新录制提示弹窗
     */
    private fun showWarningDialog() {
        // Once finished is set, no dialog is shown.
        if (finished) {
            // 当前界面已被关闭
            return
        }

        // 判断弹窗是否展示，弹窗展示后忽略重复提示
        val hasShown = warningDialog?.isShowing
        if (hasShown != null && hasShown) {
            return
        }
        // One dialog is built once and reused for every later warning.
        if (warningDialog == null) {
            warningDialog = BaseSelectDialog.Builder()
                    .setContext(this)
                    .setMessage("是否重新录制?")
                    .setOnConfirmListener { // 重新录制
                        warningDialog!!.dismiss()
                        exit()
                    }
                    .setOnCancelListener { // 继续录制
                        warningDialog!!.dismiss()
                    }
                    .build()
        }
        // The dialog is not cancelable and ignores outside touches, so it closes only through
        // confirm (exit) or cancel (keep recording).
        warningDialog?.setCancelable(false)
        warningDialog?.setCanceledOnTouchOutside(false)
        warningDialog?.show()
    }

}
