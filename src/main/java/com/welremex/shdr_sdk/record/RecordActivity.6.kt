package com.welremex.shdr_sdk.record

import android.graphics.Bitmap
import android.media.AudioManager
import android.os.Handler
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.evletix.tpaiface_doublerecording.tpdr_ai
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechSynthesizer
import com.iflytek.cloud.SynthesizerListener
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BaseMVPActivity
import com.welremex.shdr_sdk.extensions.bringToFrontWithVisibility
import com.welremex.shdr_sdk.extensions.setScaleAnim
import com.welremex.shdr_sdk.record.camera.RecordManager
import com.welremex.shdr_sdk.record.contract.IRecordPresenter
import com.welremex.shdr_sdk.record.contract.IRecordView
import com.welremex.shdr_sdk.record.model.PreviewResult
import com.welremex.shdr_sdk.record.task.AITask
import com.welremex.shdr_sdk.record.task.IMediaData
import com.welremex.shdr_sdk.record.task.InCameraTask
import com.welremex.shdr_sdk.record.ui.ElectronicSignView
import com.welremex.shdr_sdk.record.ui.ReverseRelativeLayout
import com.welremex.shdr_sdk.record.ui.ScrollTextureView
import com.welremex.shdr_sdk.service.model.AICheck
import com.welremex.shdr_sdk.service.model.RtcConfig
import com.welremex.shdr_sdk.service.model.SignedDocs
import com.welremex.shdr_sdk.service.model.StepItem
import com.welremex.shdr_sdk.upload.service.OnUploadListener
import com.welremex.shdr_sdk.utils.DisplayUtils

class RecordActivity : BaseMVPActivity<IRecordView, IRecordPresenter>(), IRecordView, IMediaData, LifecycleOwner,
    AITask.CallBack, ElectronicSignView.OnElectronicSignListener, SynthesizerListener, AudioManager.OnAudioFocusChangeListener, OnUploadListener {

    /** 人脸识别检查信息 */
    internal lateinit var faceRecogInfo: AICheck

    // textureView的margin
    private var textureViewMargin = 0

    /** 已录制时长 */
    internal var recordedTime = 0

    /** 语音播报完成时的录制时长 */
    internal var speechFinishTime = 0

    /** 当前步骤的开始时间 */
    internal var stepStartTime = 0

    /** 是否正在电子签名 */
    internal var isSigning = false

    internal lateinit var handler: Handler

    private var speechSynthesizer: SpeechSynthesizer? = null

    // 当前语音合成要播放的文字数组
    private var speakArrays = ArrayList<String>()

    private var electronicSignView: ElectronicSignView? = null

    private var rtcConfig: RtcConfig? = null

    private var showTime = false

    private var showLocation = false

    private val recordManager = RecordManager.getInstance()

    private var currentStep = -1

    private var currentCheckType = -1

    private var stepItems = ArrayList<StepItem>()

    internal val recordingAI = tpdr_ai.getInstance()

    /** 是否全流程识别截图 */
    internal var allScreenshot = true

    /** 当使用科大讯飞语音播报时，记录语音播报失败的错误码 */
    private var speechErrorCode = -1

    // 电子签名超时后显示下一步按钮
    private val electronicNextStepRunnable = Runnable { showElectronicNextStep(true) }

    /**
     * 缩小或还原textureView，并展示textureView上的View
     * @param needNarrow 是否需要缩小textureView
     */
    private fun showTextureViewAnim(needNarrow: Boolean = true) {
        if (needNarrow) {
            findViewById<LinearLayout>(R.id.ll_record_info_tpsl).visibility = View.VISIBLE
            // The time and location indicators are resized only when allScreenshot is true.
            if (allScreenshot) shrinkIndicator()

            val textureViewRoot = findViewById<RelativeLayout>(R.id.rl_textureview_root_tpsl)
            // The two branches swap the width pair and the height pair. Narrowing goes from the
            // root size to 213 x 123 dp, and restoring goes back the other way.
            textureViewRoot.setScaleAnim(findViewById<RelativeLayout>(R.id.rl_root_tpsl).width, DisplayUtils.dip2px(this, 213f),
                findViewById<RelativeLayout>(R.id.rl_root_tpsl).height, DisplayUtils.dip2px(this, 123f))

        } else {
            findViewById<LinearLayout>(R.id.ll_record_info_tpsl).visibility = View.GONE
            if (allScreenshot) shrinkIndicator(false)

            val textureViewRoot = findViewById<RelativeLayout>(R.id.rl_textureview_root_tpsl)
            textureViewRoot.setScaleAnim(DisplayUtils.dip2px(this, 213f),
                findViewById<RelativeLayout>(R.id.rl_root_tpsl).width, DisplayUtils.dip2px(this, 123f),
                findViewById<RelativeLayout>(R.id.rl_root_tpsl).height)
        }
    }

    /**
     * 调整时间和位置指示文本的大小和位置
     * @param isShrink 是否需要缩小
     */
    private fun shrinkIndicator(isShrink: Boolean = true) {
        if (showTime) {
            val textSize = if (isShrink) DisplayUtils.dip2px(this, 6f) else DisplayUtils.dip2px(this, 12f)
            val toppadding = if (isShrink) DisplayUtils.dip2px(this, 10f) else DisplayUtils.dip2px(this, 58f)
            // At full size the text is offset by textureViewMargin plus 16 dp. Shrunk, it uses a
            // fixed 8 dp.
            val leftPadding = if (isShrink) DisplayUtils.dip2px(this, 8f) else textureViewMargin + DisplayUtils.dip2px(this, 16f)

            findViewById<TextView>(R.id.tv_local_time_tpsl).run {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())

                val lp: RelativeLayout.LayoutParams = layoutParams as RelativeLayout.LayoutParams
                lp.leftMargin = leftPadding
                lp.topMargin = toppadding
                layoutParams = lp
            }
        }
        if (showLocation) {
            val iconSize = if (isShrink) DisplayUtils.dip2px(this, 8f) else DisplayUtils.dip2px(this, 16f)
            val textSize = if (isShrink) DisplayUtils.dip2px(this, 6f) else DisplayUtils.dip2px(this, 12f)
            val leftPadding = if (isShrink) DisplayUtils.dip2px(this, 8f) else textureViewMargin + DisplayUtils.dip2px(this, 16f)
            val bottomPadding = if (isShrink) DisplayUtils.dip2px(this, 2f) else DisplayUtils.dip2px(this, 4f)

            findViewById<ImageView>(R.id.iv_location_tpsl).layoutParams.apply {
                width = iconSize
                height = iconSize
                // The params are assigned back so that the new icon size triggers a layout pass.
                findViewById<ImageView>(R.id.iv_location_tpsl).layoutParams = this
            }

            findViewById<TextView>(R.id.tv_location_tpsl).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())

            findViewById<LinearLayout>(R.id.ll_location_tpsl).run {
                val lp = layoutParams as RelativeLayout.LayoutParams
                lp.leftMargin = leftPadding
                lp.bottomMargin = bottomPadding
                layoutParams = lp
            }
        }
    }

    /**
     * 开始进行AI识别
     */
    private fun startInCameraTask() {
        // A null rtcConfig is treated as not insured.
        val isInsurePerson = rtcConfig?.insured ?: false
        //提取有效人员
        val personsOnScreen = faceRecogInfo.personsOnScreen
        // checkNum is read before the filter runs, so it counts every listed person, including any
        // role 3 entry removed below.
        val checkNum = faceRecogInfo.personsOnScreen.size
        val iterator = personsOnScreen.iterator()
        while (iterator.hasNext()) {
            val participants = iterator.next()
            // Removing through the iterator changes faceRecogInfo.personsOnScreen itself, so
            // anything that reads that list later sees only the people left after this filter.
            // Role 3 entries are kept only when rtcConfig says insured is true.
            if (!isInsurePerson && participants.role == 3) iterator.remove()
        }
        // An empty person list starts no in-camera task, so the face-count warning never fires.
        if (checkNum == 0) return
        // The callback shows the warning dialog whenever fewer faces are detected than checkNum.
        val inCameraTask = InCameraTask(this, this, recordingAI, isFrontCamera()) { faceCount ->
            if (faceCount < checkNum) showWarningDialog()
        }
        inCameraTask.callBack(this)
        inCameraTask.start()
    }

    override fun onQRCodeScanned(bitmap: Bitmap, showNextStep: Boolean) {
        showTextureViewAnim(false)

        bringTop2Front()

        // 3 * 10 * 1000L is 30,000 ms. After 30 s the next-step button appears unless onSigned or
        // onNext removes this runnable first.
        if (showNextStep) handler.postDelayed(electronicNextStepRunnable, 3 * 10 * 1000L)

        // 显示二维码时不允许滑动
        findViewById<ScrollTextureView>(R.id.sv_tpsl).setAllowScroll(false)

        findViewById<ImageView>(R.id.iv_qrcode_tpsl).setImageBitmap(bitmap)
        findViewById<TextView>(R.id.tv_qrcode_rescan_tpsl).apply {
            bringToFrontWithVisibility()
            setOnClickListener {
                // This passes true only while the QR panel is GONE, so each tap flips it between
                // shown and hidden.
                findViewById<LinearLayout>(R.id.ll_qr_code_tpsl).bringToFrontWithVisibility(findViewById<LinearLayout>(R.id.ll_qr_code_tpsl).visibility == View.GONE)
            }
        }
    }

    override fun onSigned() {
        showElectronicNextStep(false)
        //已签名，取消自动下一步操作
        handler.removeCallbacks(electronicNextStepRunnable)

        // 隐藏二维码界面
        findViewById<TextView>(R.id.tv_qrcode_rescan_tpsl).bringToFrontWithVisibility(false)
        findViewById<LinearLayout>(R.id.ll_qr_code_tpsl).bringToFrontWithVisibility(false)
        // bringToFront order matters here. The texture root is raised last, so it ends up above
        // the sign view.
        electronicSignView?.bringToFront()
        findViewById<RelativeLayout>(R.id.rl_textureview_root_tpsl).bringToFront()

        showTextureViewAnim()
    }

    override fun onNext(success: Boolean, needDocSign: Boolean, failReason: String?, signedDocs: ArrayList<SignedDocs>?, isSigning: Boolean) {
        this.isSigning = isSigning

        // 隐藏二维码界面
        findViewById<TextView>(R.id.tv_qrcode_rescan_tpsl).bringToFrontWithVisibility(false)
        findViewById<LinearLayout>(R.id.ll_qr_code_tpsl).bringToFrontWithVisibility(false)

        showElectronicNextStep(false)
        // The view is detached and the field is cleared, so later
        // electronicSignView?.bringToFront() calls do nothing.
        findViewById<RelativeLayout>(R.id.rl_root_tpsl).removeView(electronicSignView)
        electronicSignView = null

        // 取消自动下一步
        handler.removeCallbacks(electronicNextStepRunnable)

        // 下一步仍需展示电子签名文档时，不还原录制界面
        if (!(currentStep + 1 < stepItems.size && isSelfRead() && isElectronicSignAvailable() && stepItems[currentStep + 1].docShow != null)) {
            // The front-camera preview is switched back to not reversed when the recording view
            // returns.
            if (isFrontCamera()) findViewById<ReverseRelativeLayout>(R.id.rl_textureview_tpsl).isReverse = false

            showTextureViewAnim(false)

            findViewById<RelativeLayout>(R.id.rl_speech_tpsl).bringToFront()
            bringTop2Front()
            recordManager.switchThread(false)
        }

        // currentStep starts at -1, so this needs at least one step to have started.
        stepItems[currentStep].let {
            onRecognitionResult(PreviewResult(it.stepID, it.stepName, stepStartTime, speechFinishTime, needPhoto = true, result = success, reBlink = success,
                needDocSign = needDocSign, failReason = failReason, signedInfo = signedDocs))
        }

        endSteps()
    }

    /**
     * 开始自动跳转进行下一步
     */
    private fun startAutoJumpTask() {
        stepItems[currentStep].let {
            onRecognitionResult(PreviewResult(
                it.stepID, it.stepName, stepStartTime, speechFinishTime,
                true, true
            ))
        }

        // The step result is reported at once, and endSteps runs 1 s later.
        handler.postDelayed({ endSteps() }, 1000L)
    }

    override fun onCompleted(error: SpeechError?) {
        if (error == null) {
            speechErrorCode = -1
            // speakArrays works as a queue. Its head is the text that just finished, so it is
            // dropped, and the new head is spoken with fresh parameters.
            speakArrays.removeAt(0)

            if (speakArrays.isNotEmpty()) {
                setParam()
                speechSynthesizer?.startSpeaking(speakArrays[0], this)

            } else {
                // This is the recorded time when the last text finished playing. It is later
                // passed to PreviewResult for this step.
                speechFinishTime = recordedTime
                recordManager.setAudioAmplify(true)
                startTask()

                // When currentCheckType is 0, scrolling stays as it was and no auto-scroll starts.
                if (currentCheckType != 0) {
                    findViewById<ScrollTextureView>(R.id.sv_tpsl).setAllowScroll(false)

                    // 语音播报完毕自动开始滚动
                    autoScroll(true)
                    findViewById<ImageView>(R.id.iv_arrow_speech_tpsl).isClickable = false

                }
            }

        } else {
            // On failure the queue is left as it is, and only the error code is kept. A successful
            // completion resets it to -1.
            speechErrorCode = error.errorCode
            showSpeechExceptionDialog()
        }
    }

    override fun onClose() {
        showWarningDialog()
    }

}
