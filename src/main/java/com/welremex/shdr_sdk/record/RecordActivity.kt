package com.welremex.shdr_sdk.record

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.projection.MediaProjectionManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.ToastUtils
import com.evletix.tpaiface_doublerecording.tpdr_ai
import com.elvishew.xlog.XLog
import com.google.gson.Gson
import com.iflytek.cloud.SpeechSynthesizer
import com.iflytek.cloud.SynthesizerListener
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BaseMVPActivity
import com.welremex.shdr_sdk.detail.RoleEntity
import com.welremex.shdr_sdk.dialog.BackHomeWarningDialog
import com.welremex.shdr_sdk.dialog.BaseSelectDialog
import com.welremex.shdr_sdk.dialog.WarningDialog
import com.welremex.shdr_sdk.record.camera.RecordManager
import com.welremex.shdr_sdk.record.contract.IRecordPresenter
import com.welremex.shdr_sdk.record.contract.IRecordView
import com.welremex.shdr_sdk.record.contract.RecordPresenter
import com.welremex.shdr_sdk.record.model.PreviewResult
import com.welremex.shdr_sdk.record.model.VideoModel
import com.welremex.shdr_sdk.record.task.AITask
import com.welremex.shdr_sdk.record.task.IMediaData
import com.welremex.shdr_sdk.record.ui.ElectronicSignView
import com.welremex.shdr_sdk.record.ui.FaceRecognitionView
import com.welremex.shdr_sdk.record.ui.IDMaskView
import com.welremex.shdr_sdk.record.ui.PreRecordHintView
import com.welremex.shdr_sdk.record.ui.TitleMaskView
import com.welremex.shdr_sdk.record.ui.TrialHintView
import com.welremex.shdr_sdk.record.websocket.SimpleListener
import com.welremex.shdr_sdk.service.model.AICheck
import com.welremex.shdr_sdk.service.model.CheckFaceConfig
import com.welremex.shdr_sdk.service.model.DocShowConfig
import com.welremex.shdr_sdk.service.model.ForceReadConfig
import com.welremex.shdr_sdk.service.model.GeoLocation
import com.welremex.shdr_sdk.service.model.IdentityVerificationItem
import com.welremex.shdr_sdk.service.model.QRCode
import com.welremex.shdr_sdk.service.model.RecordNotifyRequest
import com.welremex.shdr_sdk.service.model.RecordResult
import com.welremex.shdr_sdk.service.model.RtcConfig
import com.welremex.shdr_sdk.service.model.StepItem
import com.welremex.shdr_sdk.service.model.VideoParams
import com.welremex.shdr_sdk.service.model.WatermarkConfig
import com.welremex.shdr_sdk.upload.service.OnUploadListener
import com.welremex.shdr_sdk.utils.Configs
import com.welremex.shdr_sdk.utils.DateUtils
import java.util.ArrayList
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

import org.greenrobot.eventbus.EventBus

/**
 * 视频录制页面
 * 需要长亮屏幕
 */
class RecordActivity : BaseMVPActivity<IRecordView, IRecordPresenter>(), IRecordView,
    IMediaData,
    LifecycleOwner, AITask.CallBack, ElectronicSignView.OnElectronicSignListener, SynthesizerListener, AudioManager.OnAudioFocusChangeListener, OnUploadListener {
    internal var dirPath: String = ""

    private var recordDateTime: String? = null //点击“开始录制”的系统时间
    private var appntName = ""
    private var appntGender = 0
    private var appntBirthDay = ""
    private var appntAge = 0
    private var policyNumList = arrayListOf<String>()
    private var idList: java.util.ArrayList<RoleEntity>? = null
    private var scanDateTime: String? = null //扫脸识别成功时间
    private var recordResult: RecordResult? = null //视频录制结果
    private var recordType = ""
    private var videoModel: VideoModel? = null
    private var rtcConfig: RtcConfig? = null
    private var recordLocalConfig: RtcConfig? = null
    private var docShowConfig: DocShowConfig? = null
    private val recordManager = RecordManager.getInstance()
    private var listener: SimpleListener? = null
    private var speechSpeed: String = "100"
    /**
     * -1 means no step has started yet.
     */
    private var currentStep = -1 // 当前处理的步骤
    private var currentCheckType = -1 //当前检查的类型
    private var projectionManager: MediaProjectionManager? = null
    private var recordStartTime = ""

    /**
     * 录制过程中的具体识别结果
     * 二维数组,记录每一个步骤的识别结果,根据步骤传入相对应的索引
     */
    internal val results = arrayListOf<ArrayList<PreviewResult>>()
    internal lateinit var handler: Handler
    private var isBroadcast: Boolean = true
    private var stepItems = arrayListOf<StepItem>()
    internal var recordingAI = tpdr_ai.getInstance() //实例AI核心类
    private var speechRecogOn = true //是否开启 语音识别
    private var faceRecogOn = true //是否开启 人脸识别
    private var idRecogOn = true //是否开启 证件识别
    private var titleRecogOn = true //是否开启 标题识别
    private var speakArrays = arrayListOf<String>() //提示说话的语音文本

    /**
     * 当前在屏的人员
     */
    internal val onScreenPersons = arrayListOf<Int>()
    private var from: String = "default"
    private var pageFrom: String = "detail"
    private var isHide: Boolean = true //是否直接隐藏最后一步的样式
    private var trialGide: Boolean = true //是否使用试费宣导
    private var electronicSign: Boolean = true //是否使用电子签名
    private val REQUEST_CODE = 256
    private var recordFinishNotifySucc = true
    private var showLocation = true //是否需要定位
    private var allScreenshot = true //是否需要截图上传
    private var notifyRequest: RecordNotifyRequest? = null
    private var isSigning: Boolean = false //是否正在签字


    private var appntInsuredVerifyQrCode: QRCode? = null

    private var sessionId: String? = null

    private lateinit var applyOrPolicyCode: String
    private var backHomeWarningDialog: BackHomeWarningDialog? = null
    private lateinit var bankCode: String
    private var checkFaceConfig: CheckFaceConfig? = null
    private var contNo: String? = null
    private var currentTask: AITask? = null
    private var dialogDoubleChannel: BaseSelectDialog? = null
    private var electronicSignOn: Boolean = false
    private var electronicSignView: ElectronicSignView? = null
    private var exceptionDialog: BackHomeWarningDialog? = null
    private var faceRecogInfo: AICheck? = null
    private var faceRecognitionDesc: String? = null
    private var faceRecognitionSucc: String? = null
    private var faceRecognitionView: FaceRecognitionView? = null
    private var finished: Boolean = false
    private var forceReadConfig: ForceReadConfig? = null
    private var geoLocations: ArrayList<GeoLocation>? = null
    private var getGeoInfoFailDialog: BaseSelectDialog? = null
    private var idRecognitionView: IDMaskView? = null
    private var identityVerificationResult: ArrayList<IdentityVerificationItem>? = null
    private var isSelfSpeech: Boolean = false
    private var originSteps: ArrayList<StepItem>? = null
    private var preRecordHintView: PreRecordHintView? = null
    private lateinit var productName: String
    private var recordMode: String? = null
    private var recordedTime: Int = 0
    private var recordingNo: String? = null
    private var showCheckFace: Boolean = false
    private var showTime: Boolean = false
    private var speechExceptionDialog: BaseSelectDialog? = null
    private var speechFinishTime: Int = 0
    private var speechSynthesizer: SpeechSynthesizer? = null
    private var stepStartTime: Int = 0
    private var stopRecordDialog: BaseSelectDialog? = null
    private lateinit var storagePath: String
    private var textureViewMargin: Int = 0
    private var titleRecognitionView: TitleMaskView? = null
    private var trialHintView: TrialHintView? = null
    private var uploadDialog: WarningDialog? = null
    private var uploadProgress: Int = 0
    private var userOpen: Boolean = false
    private var videoLength: Int = 0
    private var warningDialog: BaseSelectDialog? = null
    private var speechErrorCode = -1
    internal var inCameraHintText = ""
    internal var sameFrameReason = ""
    private var remoteVideoUrl = ""
    private val job: CompletableJob = Job()
    internal var isHasFailPass = true
    private var checkSameStep = -1
    private var signRole = "0"
    private var signType = "0"
    private var isInsuredOrGuardian = "0"

    //监听电量、耳机、蓝牙、音量、网络的变化
    private var mReceiver = object : BroadcastReceiver() {
        // Every branch acts only while preRecordHintView is attached under rl_root_tpsl.
        // indexOfChild returns -1 when the view is null or has been removed, so these events are
        // ignored once the pre-record hints are gone.
        override fun onReceive(context: Context?, intent: Intent?) {
            var action = intent?.action
            Log.e("TAG", action ?: "")
            if (!TextUtils.isEmpty(action)) {
                when {
                    TextUtils.equals(action, Intent.ACTION_BATTERY_CHANGED) -> {
                        //指示电池电量变化
                        if (findViewById<RelativeLayout>(R.id.rl_root_tpsl).indexOfChild(preRecordHintView) != -1) {
                            preRecordHintView?.reCheckBattery()
                        }
                    }
                    TextUtils.equals(action, Intent.ACTION_HEADSET_PLUG) -> {//检测耳机拔插触发
                        // -999 is only a fallback when the extra is missing. Only 0 (unplugged)
                        // and 1 (plugged) are passed on; any other value is dropped.
                        var mState = intent?.getIntExtra("state", -999)
                        if (findViewById<RelativeLayout>(R.id.rl_root_tpsl).indexOfChild(preRecordHintView) != -1) {
                            when (mState) {
                                0 -> preRecordHintView?.wiredHeadsetConnectChange(false)
                                1 -> preRecordHintView?.wiredHeadsetConnectChange(true)
                            }
                        }
                    }
                    TextUtils.equals(action, BluetoothAdapter.ACTION_STATE_CHANGED) -> {
                        val bluetoothState =
                            intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, -999)
                        if (findViewById<RelativeLayout>(R.id.rl_root_tpsl).indexOfChild(preRecordHintView) != -1) {
                            when (bluetoothState) {
                                // Only STATE_OFF is handled here, because turning the adapter off
                                // drops any headset link. Turning it on is not treated as a
                                // headset connection; that is reported through
                                // BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED below.
                                BluetoothAdapter.STATE_OFF -> {
                                    preRecordHintView?.bluetoothHeadsetConnectChange(false)
                                }
                            }
                        }
                    }
                    TextUtils.equals(action, BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED) -> {
                        val connectState = intent?.getIntExtra(
                            BluetoothProfile.EXTRA_STATE,
                            -999
                        )
                        if (findViewById<RelativeLayout>(R.id.rl_root_tpsl).indexOfChild(preRecordHintView) != -1) {
                            // Intermediate states such as connecting and disconnecting are
                            // ignored; only the final connected or disconnected state updates the
                            // hint.
                            when (connectState) {
                                BluetoothProfile.STATE_DISCONNECTED -> {
                                    preRecordHintView?.bluetoothHeadsetConnectChange(false)
                                }
                                BluetoothProfile.STATE_CONNECTED -> {
                                    preRecordHintView?.bluetoothHeadsetConnectChange(true)
                                }
                            }
                        }
                    }
                    // The volume action is matched by its literal string because the framework
                    // exposes no public constant for it.
                    TextUtils.equals(action, "android.media.VOLUME_CHANGED_ACTION") -> {
                        if (findViewById<RelativeLayout>(R.id.rl_root_tpsl).indexOfChild(preRecordHintView) != -1) {
                              preRecordHintView?.reCheckVolume()
                        }
                    }
                    TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION) -> {
                        //网络变化广播
                        if (findViewById<RelativeLayout>(R.id.rl_root_tpsl).indexOfChild(preRecordHintView) != -1) {
                            preRecordHintView?.reCheckNetwork()
                        }
                    }
                }
            }


        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        // The screen is kept on for the whole page so it does not dim or lock during a long
        // recording.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        /*设置布局*/
        setContentView(R.layout.layout_record_activity_tpsl)
        policyNumList = intent.getStringArrayListExtra("policy_num_list") ?: arrayListOf()
        dirPath = intent.getStringExtra("dir_path") ?: ""
        from = intent.getStringExtra("from") ?: "default"
        idList = intent.getParcelableArrayListExtra("id_num")
        scanDateTime = intent.getStringExtra("scan_date_time")
        pageFrom = intent.getStringExtra("page_from") ?: "default"
        appntName = intent.getStringExtra("applicant_name") ?: ""
        appntGender = intent.getIntExtra("applicant_gender", 0)
        recordType = intent.getStringExtra("record_type") ?: ""
        // When no birthday is passed, the fixed fallback date is used, so appntAge below is
        // computed from it and is never empty.
        appntBirthDay = intent.getStringExtra("applicant_birthday") ?: "1990-11-16"

        /*获取语音播放的速度*/
        speechSpeed = when (intent.getIntExtra("KEY_SPEECH_SPEED", 1)) {
            2 -> "85"
            3 -> "50"
            else -> "100"
        }
        appntAge = DateUtils.getAge(appntBirthDay)
        // Gson returns null for a null or empty JSON string, so a missing extra leaves the config
        // null. Readers must null-check these configs.
        docShowConfig = Gson().fromJson(intent.getStringExtra("docShow_config"), DocShowConfig::class.java)
        rtcConfig = Gson().fromJson(intent.getStringExtra("rtc_config") ?: "", RtcConfig::class.java)
        recordLocalConfig = Gson().fromJson(intent.getStringExtra("record_local_config") ?: "", RtcConfig::class.java)
        // guardian is checked after insured, so it wins when both flags are true. When neither is
        // set, the value stays "0".
        recordLocalConfig?.let {
            if (it.insured) {
                isInsuredOrGuardian = "0"
            }
            if (it.guardian) {
                isInsuredOrGuardian = "1"
            }

        }
        val watermarkConfig: WatermarkConfig? = Gson().fromJson(
            intent.getStringExtra(
            "watermark_config"
        ), WatermarkConfig::class.java)
        // The time watermark shows only when the config exists and time.on is true. A missing
        // config or a missing time block means off.
        showTime = watermarkConfig?.time?.on ?: false
        forceReadConfig = Gson().fromJson(intent.getStringExtra("force_read_config"), ForceReadConfig::class.java)
        checkFaceConfig = Gson().fromJson(intent.getStringExtra("force_check_face_config"), CheckFaceConfig::class.java)
        XLog.e(intent.getStringExtra("force_check_face_config") ?: "")
        // Forced face checking defaults to off when its config is absent.
        showCheckFace = checkFaceConfig?.on ?: false
        XLog.e(showCheckFace.toString())

        appntInsuredVerifyQrCode = intent.getParcelableExtra("appnt_insured_verify")
        sessionId = intent.getStringExtra("session_id")
        // The handler runs on the main looper, so messages posted from worker threads can safely
        // open dialogs. Only what == 257 is handled; other messages are ignored.
        handler = @SuppressLint("HandlerLeak")
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    257 -> {
                        showExceptionDialog()
                    }
                }
            }
        }

        // Temporary pictures go under the app-specific external files directory.
        storagePath = "${getExternalFilesDir("")}/tmpPicture"
        // These lateinit strings are assigned before the early return below, so they are always
        // initialised even when video parameters are missing.
        productName = intent.getStringExtra("product_name") ?: ""
        bankCode = intent.getStringExtra("bank_code") ?: ""
        applyOrPolicyCode = intent.getStringExtra("apply_or_policy_code") ?: ""
        // Without video parameters the page stops setting itself up after the toast. The receiver,
        // widgets and location are never initialised, and videoModel stays null.
        if (Configs.videoParams == null) {
            ToastUtils.showShort("视频录制参数RECORD未配置，请先配置")
            return
        }

        val videoParams: VideoParams? = Configs.videoParams
        // The resolution, bitrate and frame count for recording are copied from the global video
        // parameters into videoModel.
        videoParams?.run {
            videoModel = VideoModel(
                video.vResolutionWidth,
                video.vResolutionHeight,
                video.vBitrate,
                video.vFrameNum
            )
        }

        // The receiver is registered before the widgets exist. Its callbacks are harmless until
        // then because each one first checks that preRecordHintView is attached.
        registerBroadcastReceiver()
        initWidget()
        // Loading stays visible while the location is resolved in handleLocation.
        showLoading("处理中...")
        handleLocation()
    }


    override fun createTheme(): Int {
        return R.style.AppTheme_Landscape_tpsl
    }

    override fun createPresenter(): IRecordPresenter {
        return RecordPresenter(this)
    }


    //region 控件初始化、监听
    /**
     * 初始化控件、监听
     */
    private fun initWidget() {
        findViewById<ImageView>(R.id.iv_close_tpsl).setOnClickListener { v ->
            onCloseClicked(v)
        }
        // The camera is set up before the location and before the buttons that depend on it are
        // wired.
        initCamera()
        initLocation()
        findViewById<TextView>(R.id.tv_start_record_tpsl).isSelected = true
        findViewById<TextView>(R.id.tv_next_step_tpsl).isSelected = true
        findViewById<ImageView>(R.id.iv_reverse_camera_tpsl).setOnClickListener { v ->
            onReverseCameraClicked(
                v
            )
        }
        findViewById<LinearLayout>(R.id.ll_start_record_tpsl).setOnClickListener { v ->
            onStartRecordClicked(v)
        }

        findViewById<TextView>(R.id.tv_next_step_tpsl).setOnClickListener { v -> onNextStepClicked(v) }
        // Both chronometers start showing zero text until they are started; their tick listeners
        // drive the recorded-time display.
        findViewById<Chronometer>(R.id.tv_record_time_tpsl).text = "00:00:00"
        findViewById<Chronometer>(R.id.tv_record_time_tpsl).setOnChronometerTickListener { chronometer ->
            onRecordTimeTick(chronometer)
        }
        findViewById<Chronometer>(R.id.tv_record_time_below_tpsl).text = "00:00:00"
        findViewById<Chronometer>(R.id.tv_record_time_below_tpsl)
            .setOnChronometerTickListener { chronometer ->
                onRecordTimeBelowTick(
                    chronometer
                )
            }

    }

    //endregion
    private var dialogdisAgreeRecord: BaseSelectDialog? = null
    /**
     * Kept as a field so the same instance can be both posted to and removed from a handler.
     */
    private val runnable = Runnable { showNextStep(true) }
    /**
     * Moves on after an electronic signature step. The click handler given here records the
     * sign-failure text on the sign view and opens its skip dialog instead of advancing.
     */
    private val electronicNextStepRunnable = Runnable {
        showElectronicNextStep(true, View.OnClickListener {
            val string = resources.getString(R.string.sign_fail_tpsl)
            electronicSignView?.setFailReason(string)
            electronicSignView?.showSkipDialog()
        })
    }

    /**
     * The IMediaData frame accessors all read from the shared RecordManager singleton. Data, width
     * and height come from separate calls, so a caller may see values from different frames if the
     * camera updates in between.
     */
    override fun getImageData(): ByteArray? {
        return recordManager.imageData
    }

    override fun getImageWidth(): Int {
        return recordManager.imageWidth
    }

    override fun getImageHeight(): Int {
        return recordManager.imageHeight
    }




}
