package com.welremex.shdr_sdk.record

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.projection.MediaProjectionManager
import android.os.Handler
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.evletix.tpaiface_doublerecording.TPDoubleRecordingConfig
import com.evletix.tpaiface_doublerecording.tpdr_ai
import com.elvishew.xlog.XLog
import com.iflytek.cloud.ErrorCode
import com.iflytek.cloud.Setting
import com.iflytek.cloud.SpeechConstant
import com.iflytek.cloud.SpeechSynthesizer
import com.iflytek.cloud.SpeechUtility
import com.iflytek.cloud.SynthesizerListener
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BaseMVPActivity
import com.welremex.shdr_sdk.extensions.showVisibility
import com.welremex.shdr_sdk.record.camera.RecordManager
import com.welremex.shdr_sdk.record.contract.IRecordPresenter
import com.welremex.shdr_sdk.record.contract.IRecordView
import com.welremex.shdr_sdk.record.model.VideoModel
import com.welremex.shdr_sdk.record.task.AITask
import com.welremex.shdr_sdk.record.task.IMediaData
import com.welremex.shdr_sdk.record.ui.ElectronicSignView
import com.welremex.shdr_sdk.record.ui.PreRecordHintView
import com.welremex.shdr_sdk.record.ui.ReverseRelativeLayout
import com.welremex.shdr_sdk.upload.service.OnUploadListener
import com.welremex.shdr_sdk.utils.BitmapUtils
import com.welremex.shdr_sdk.utils.Configs
import com.welremex.shdr_sdk.utils.FileUtils
import com.welremex.shdr_sdk.utils.launchCommonPool
import com.welremex.shdr_sdk.utils.withContextUI
import java.io.File
import kotlinx.coroutines.launch

class RecordActivity : BaseMVPActivity<IRecordView, IRecordPresenter>(), IRecordView,
    SynthesizerListener, OnUploadListener, IMediaData, ElectronicSignView.OnElectronicSignListener, LifecycleOwner,
    AITask.CallBack,
    AudioManager.OnAudioFocusChangeListener {

    private var appntAge = 0
    lateinit var dirPath: String
    private var electronicSignView: ElectronicSignView? = null
    private var finished = false
    lateinit var handler: Handler
    private var isSelfSpeech = false
    private lateinit var policyNumList: ArrayList<String>
    private var preRecordHintView: PreRecordHintView? = null
    private var projectionManager: MediaProjectionManager? = null
    private var showTime = false
    private var speechSynthesizer: SpeechSynthesizer? = null
    private lateinit var videoModel: VideoModel
    private var recordManager = RecordManager.getInstance()
    private var speechSpeed = "100"
    private var isBroadcast = true
    var recordingAI: tpdr_ai = tpdr_ai.getInstance()
    private var pageFrom = "detail"
    private var electronicSign = true
    private val REQUEST_CODE = 0
    private var showLocation = false
    private var allScreenshot = false

    private fun exit() {
        val file = File(dirPath)
        try {
            if (file.exists()) {
                if (file.isDirectory) {
                    val files = file.listFiles()
                    val list = ArrayList<File>()
                    // Only .mp4 files are deleted, so other files in dirPath stay. A failed delete
                    // shows a message and the loop goes on.
                    list.addAll(files.filter { it.name.contains(".mp4") })
                    list.forEach {
                        if (!FileUtils.delete(it.absolutePath)) {
                            showMessage("删除视频失败")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        finished = true
        stopTask()
        electronicSignView?.cancelAll()
        preRecordHintView?.onDestroy()
        // Coming from upload, MainActivity is started by action with CLEAR_TOP, so activities
        // above it are cleared. Any other source just finishes.
        if (pageFrom.equals("upload")) {
            lifecycleScope.launch {
                val intent = Intent()
                intent.action = "com.example.framework.start.MainActivity"
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                this@RecordActivity.finish()
            }
        } else {
            this.finish()
        }
    }

    fun initFirstPage() {
        findViewById<LinearLayout>(R.id.ll_pre_record_tpsl).visibility = View.VISIBLE
        val ivReverseCameraTpsl = findViewById<ImageView>(R.id.iv_reverse_camera_tpsl)
        ivReverseCameraTpsl.visibility = View.VISIBLE

        val llReverseCameraHint = findViewById<View>(R.id.ll_reverse_camera_hint_tpsl)
        val tvReverseCameraHint = llReverseCameraHint.findViewById<TextView>(R.id.tv_hint_text_tpsl)
        tvReverseCameraHint.text = (Html.fromHtml("录制中<font color='#FF4100'>不可切换</font><font color='#333333'>前后摄像头</font>"))
        llReverseCameraHint.visibility = View.VISIBLE

        // Electronic signing starts selected, matching the initial electronicSign = true.
        signSelect(true)
        findViewById<LinearLayout>(R.id.ll_paper_sign_tpsl).setOnClickListener {
            //纸质签字
            if (!findViewById<ImageView>(R.id.iv_paper_sign_tpsl).isSelected) {
                signSelect(false)
                electronicSign = false
            }
        }
        findViewById<LinearLayout>(R.id.ll_electronic_sign_tpsl).setOnClickListener {
            //电子签字
            if (!findViewById<ImageView>(R.id.iv_electronic_sign_tpsl).isSelected) {
                signSelect(true)
                electronicSign = true
            }
        }
        //语音速度选择
        if (isBroadcast) {
            val viewlist = arrayListOf<ViewGroup>(
                findViewById<RelativeLayout>(R.id.ll_high_speed_tpsl),
                findViewById<RelativeLayout>(R.id.ll_medium_speed_tpsl),
                findViewById<LinearLayout>(R.id.ll_speech_self_tpsl)
            )
            // Over 60 defaults to medium speed. An age of exactly 60 still gets high speed.
            if (appntAge > 60) {
                findViewById<RelativeLayout>(R.id.ll_medium_speed_tpsl).isSelected = true
                // The unused "default" label is hidden but keeps its space, so the two rows stay
                // aligned.
                findViewById<TextView>(R.id.ll_high_speed_default_tpsl).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.ll_medium_speed_default_tpsl).visibility = View.VISIBLE
            } else {
                findViewById<RelativeLayout>(R.id.ll_high_speed_tpsl).isSelected = true
                findViewById<TextView>(R.id.ll_high_speed_default_tpsl).visibility = View.VISIBLE
                findViewById<TextView>(R.id.ll_medium_speed_default_tpsl).visibility = View.INVISIBLE
            }
            for (viewGroup in viewlist) {
                viewGroup.setOnClickListener {
                    for (viewGroup1 in viewlist) {
                        // Keeps a single choice: only the tapped option stays selected. Every tap
                        // clears isSelfSpeech.
                        viewGroup1.isSelected = viewlist.indexOf(viewGroup1) == viewlist.indexOf(viewGroup)
                    }
                    isSelfSpeech = false
                }
            }
        } else {
            // INVISIBLE rather than GONE, so the layout keeps its space.
            findViewById<View>(R.id.ll_speech_select_tpsl).visibility = View.INVISIBLE
        }
    }

    /**
     * Keeps paper and electronic signing mutually exclusive. true selects electronic, false
     * selects paper.
     */
    private fun signSelect(isSelect: Boolean) {
        findViewById<LinearLayout>(R.id.ll_paper_sign_tpsl).isSelected = !isSelect
        findViewById<ImageView>(R.id.iv_paper_sign_tpsl).isSelected = !isSelect
        findViewById<LinearLayout>(R.id.ll_electronic_sign_tpsl).isSelected = isSelect
        findViewById<ImageView>(R.id.iv_electronic_sign_tpsl).isSelected = isSelect
    }

    private fun initLocation() {
        showVisibility(findViewById<TextView>(R.id.tv_local_time_tpsl), showTime)
        showVisibility(findViewById<ImageView>(R.id.iv_location_tpsl), showLocation)
        showVisibility(findViewById<TextView>(R.id.tv_location_tpsl), showLocation)
        showVisibility(findViewById<ImageView>(R.id.iv_location_tpsl), true)
        showVisibility(findViewById<TextView>(R.id.tv_location_tpsl), true)
        if (allScreenshot) {
            val rlTextureView = findViewById<ReverseRelativeLayout>(R.id.rl_textureview_tpsl)
            // In full-screen capture mode the preview layout is mirrored according to the camera
            // facing.
            rlTextureView.setAllReverse(isFrontCamera())
        }
    }

    private fun initCamera() {
        recordManager.autoPreview(
            findViewById(R.id.sv_tpsl),
            videoModel, dirPath,
            FileUtils.createLogFile("${getExternalFilesDir("")}/logFiles"),
            policyNumList,
            resources.displayMetrics.densityDpi,
            resources.displayMetrics.widthPixels.toFloat() / resources.displayMetrics.heightPixels,
            allScreenshot
        ) { w, h ->
            initTextureView(w, h)
        }
    }

    /**
     * 语音播报
     */
    private fun initTTs() {
        // Registers the app id before the synthesizer is created below.
        SpeechUtility.createUtility(this@RecordActivity, "appid=" + Configs.speechAppid)
        // 以下语句用于设置日志开关，设置成false时关闭语音云SDK日志打印
        Setting.setShowLog(true)

        try {
            // 创建SpeechSynthesizer对象, 第二个参数为初始化监听器
            speechSynthesizer = SpeechSynthesizer.createSynthesizer(this) { code ->
                if (code != ErrorCode.SUCCESS) {
                    showMessage("初始化失败: $code")
                    findViewById<TextView>(R.id.tv_start_record_tpsl).isClickable = true
                } else {
                    start()
                }
            }
        } catch (e: Exception) {
            XLog.e("")
        }
    }

    private fun setParam() {
        // Applies to an existing synthesizer only. The speed comes from speechSpeed as a string,
        // "100" by default.
        speechSynthesizer?.apply {
            // 根据合成引擎设置相应参数
            setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD)
            // 设置在线合成发音人
            setParameter(SpeechConstant.VOICE_NAME, "xiaoyan")

            //设置合成语速
            setParameter(SpeechConstant.SPEED, speechSpeed)
            //设置合成音调
            setParameter(SpeechConstant.PITCH, "50")
            //设置合成音量
            setParameter(SpeechConstant.VOLUME, "50")

            // 设置播放器音频流类型
            setParameter(SpeechConstant.STREAM_TYPE, "3")
        }
    }

    private fun initAI() {
        // AI init runs on the background pool. The first page is built only after it returns, back
        // on the UI thread because it touches views.
        launchCommonPool {
            val config = TPDoubleRecordingConfig()
            config.facePadding = 0.4
            config.iouThresh = 0.4
            recordingAI.init(config, this@RecordActivity)
            withContextUI {
                initFirstPage()
            }
        }
    }

    private fun startRecording() {
        // Electronic signing and full-screen capture both need the screen capture consent dialog,
        // so recording waits for its result under REQUEST_CODE. Otherwise camera recording, timing
        // and the first step start at once.
        if (isElectronicSignAvailable() || allScreenshot) {
            projectionManager = getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
            startActivityForResult(projectionManager?.createScreenCaptureIntent(), REQUEST_CODE)
        } else {
            recordManager.startRecording(handler)
            prepareRecording()
            startFirstStep()
        }

    }

    private fun prepareRecording() {
        startTiming()
        // The thumbnail frame is read from recordManager 100 ms after startRecording has run, not
        // in the same call.
        handler.postDelayed({ saveThumbnail() }, 100)
    }

    /**
     * 保存每个视频录制开始的截图做缩略图
     */
    private fun saveThumbnail() {
        val file = File(dirPath)
        // The directory is created first because save2File writes into dirPath. Encoding and
        // writing then run off the main thread.
        if (!file.exists()) file.mkdirs()
        launchCommonPool {
            BitmapUtils.save2File(
                dirPath, "thumbnail",
                BitmapUtils.decode2Bitmap(recordManager.imageData, recordManager.imageWidth, recordManager.imageHeight)
            )
        }
    }
}
