/*
 * Runs a guided, step-by-step recording session in landscape. onCreate reads intent extras and
 * configs, the camera preview starts through RecordManager, and the presenter's initSucc callback
 * supplies the steps and starts the AI engine. After verifyRecordStart succeeds, the speech
 * synthesizer is created and startRecording begins capture; startSteps, startTask and endSteps
 * then move currentStep forward, reading each step aloud and running the check held in
 * currentCheckType. Tasks, electronic signing and synthesis report back through callbacks that add
 * to results, which feeds the preview panel and createRecordResult. After stopRecording come the
 * finish notify, the file merge and the OSS upload, in that order.
 */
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
import com.welremex.shdr_sdk.utils.CHECKTYPE
import com.welremex.shdr_sdk.utils.Configs
import com.welremex.shdr_sdk.utils.DateUtils
import java.util.ArrayList
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

import org.greenrobot.eventbus.EventBus
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.SystemClock
import com.welremex.shdr_sdk.record.ui.ReverseRelativeLayout
import com.welremex.shdr_sdk.service.MeetingScreenRecorderService
import com.welremex.shdr_sdk.service.model.TrialNotifyRequest
import com.welremex.shdr_sdk.service.model.RecordStartVerificationRequest
import com.welremex.shdr_sdk.utils.DisplayUtils
import com.welremex.shdr_sdk.utils.LocationUtils
import com.welremex.shdr_sdk.utils.StringUtils
import android.text.Html
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.evletix.tpaiface_doublerecording.TPDoubleRecordingConfig
import com.iflytek.cloud.ErrorCode
import com.iflytek.cloud.Setting
import com.iflytek.cloud.SpeechConstant
import com.iflytek.cloud.SpeechUtility
import com.welremex.shdr_sdk.extensions.showVisibility
import com.welremex.shdr_sdk.utils.BitmapUtils
import com.welremex.shdr_sdk.utils.FileUtils
import com.welremex.shdr_sdk.utils.launchCommonPool
import com.welremex.shdr_sdk.utils.withContextUI
import java.io.File
import kotlinx.coroutines.launch
import android.animation.ValueAnimator
import android.app.Activity
import android.util.DisplayMetrics
import com.welremex.shdr_sdk.record.ui.PreviewResultView
import com.welremex.shdr_sdk.record.ui.ScrollTextureView
import com.welremex.shdr_sdk.service.ScreenRecorder
import android.widget.ScrollView
import com.welremex.shdr_sdk.extensions.bringToFrontWithVisibility
import com.welremex.shdr_sdk.extensions.splitWithLength
import com.welremex.shdr_sdk.service.model.ElectronicSignConfig
import com.welremex.shdr_sdk.service.model.ElectronicSignInfo
import android.graphics.Bitmap
import android.util.TypedValue
import com.iflytek.cloud.SpeechError
import com.welremex.shdr_sdk.extensions.setScaleAnim
import com.welremex.shdr_sdk.record.task.InCameraTask
import com.welremex.shdr_sdk.service.model.SignedDocs
import android.graphics.Rect
import com.google.gson.reflect.TypeToken
import com.welremex.shdr_sdk.extensions.MATCH_PARENT
import com.welremex.shdr_sdk.extensions.normalize2SpecLength
import com.welremex.shdr_sdk.record.task.FaceRecognitionTask
import com.welremex.shdr_sdk.record.task.IDRecognitionTask
import com.welremex.shdr_sdk.record.task.SpeechRecognitionTask
import com.welremex.shdr_sdk.record.task.TitleRecognitionTask
import com.welremex.shdr_sdk.record.ui.SpeechRecognitionSuccView
import com.welremex.shdr_sdk.record.websocket.response.ErrorResponse
import com.welremex.shdr_sdk.service.WSManager
import com.welremex.shdr_sdk.service.model.Answerer
import com.welremex.shdr_sdk.service.model.SpeechRecogInit
import com.welremex.shdr_sdk.service.model.SpeechRecogInitContent
import com.welremex.shdr_sdk.service.model.SpeechRecogResponse
import com.welremex.shdr_sdk.service.response.Response
import com.welremex.shdr_sdk.utils.MappingUtils
import com.welremex.shdr_sdk.utils.MESSAGE
import android.hardware.Camera
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.example.common.base.AppManager
import com.welremex.shdr_sdk.service.model.GeoInfoResponse
import com.welremex.shdr_sdk.service.model.RecordSteps
import com.welremex.shdr_sdk.service.model.SavePreResultRequest
import com.welremex.shdr_sdk.service.model.UploadInfoRequest
import com.welremex.shdr_sdk.service.model.UploadNotifyRequest
import java.util.Objects
import android.widget.ProgressBar
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.welremex.shdr_sdk.service.model.RecordStartVerificationResponse
import com.welremex.shdr_sdk.service.model.UploadAICheck
import com.welremex.shdr_sdk.service.model.UploadIDPicture
import com.welremex.shdr_sdk.service.model.UploadInfoResponse
import com.welremex.shdr_sdk.service.model.UploadPicture
import com.welremex.shdr_sdk.service.model.UploadVideo
import com.welremex.shdr_sdk.trial.TrialActivity
import android.content.IntentFilter
import com.blankj.utilcode.util.LogUtils
import com.example.common.event.DoubleRecordingMode
import com.welremex.shdr_sdk.upload.service.UploadManager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 视频录制页面
 * 需要长亮屏幕
 */
@Route(path = "/shdrSdk/RecordActivity")
class RecordActivity : BaseMVPActivity<IRecordView, IRecordPresenter>(), IRecordView,
    IMediaData,
    LifecycleOwner, AITask.CallBack, ElectronicSignView.OnElectronicSignListener, SynthesizerListener, AudioManager.OnAudioFocusChangeListener, OnUploadListener {
    /**
     * Folder that holds the recording. exit deletes the .mp4 files directly inside it,
     * recordFinishNotifySucc stores it in preferences under contNo and merges video.mp4 from it,
     * and deleteFile removes it after a successful upload.
     */
    internal var dirPath: String = ""

    /**
     * Copied from notifyRequest in recordFinishNotifySucc and sent again by uploadNotify, so
     * uploadNotify must not run before a successful finish notify, or this lateinit read throws.
     */
    private lateinit var recordDateTime: String //点击“开始录制”的系统时间
    private var appntName = ""
    private var appntGender = 0
    private var appntBirthDay = ""
    private var appntAge = 0
    /**
     * Joined by StringUtils.policyNum2Str into the busiNums or policy string of every request, and
     * passed to the camera and presenter init as a list.
     */
    private var policyNumList = arrayListOf<String>()
    /**
     * Roles 1, 2 and 3 label the watermark in handleLocation; startElectronicSign picks the signer
     * by role 2 or 3; createRecordResult adds one ID picture entry per element.
     */
    private var idList: java.util.ArrayList<RoleEntity>? = null
    private var scanDateTime: String? = null //扫脸识别成功时间
    /**
     * Filled only in recordFinishNotifySucc from the JSON saved in preferences. initOssService
     * reads its zipUrl and onUploadSuccess sends it, so both depend on that earlier step having
     * completed.
     */
    private lateinit var recordResult: RecordResult //视频录制结果
    private var recordType = ""
    /**
     * Assigned only when Configs.videoParams is present; onCreate returns before initCamera reads
     * it otherwise.
     */
    private lateinit var videoModel: VideoModel
    /**
     * Only its insured flag is read: when it is false or the config is absent, startInCameraTask
     * drops role-3 persons from the on-screen check.
     */
    private var rtcConfig: RtcConfig? = null
    /**
     * Sets isInsuredOrGuardian; the guardian flag is tested second, so when both flags are true
     * the value ends as "1".
     */
    private var recordLocalConfig: RtcConfig? = null
    private var docShowConfig: DocShowConfig? = null
    private val recordManager = RecordManager.instance
    private var listener: SimpleListener? = null
    /**
     * Passed to SpeechConstant.SPEED in setParam. The KEY_SPEECH_SPEED extra maps 2 to "85", 3 to
     * "50", and 1, a missing extra or any other value to "100".
     */
    private var speechSpeed: String = "100"
    /**
     * -1 means the steps have not started: onNextStep treats -1 as a request to retry init.
     * startFirstStep sets it to 0, or the face check's endSteps raises it from -1 to 0.
     */
    private var currentStep = -1 // 当前处理的步骤
    /**
     * A CHECKTYPE value that startSteps picks for each step. startTask, onTaskStart,
     * onTaskFinished, onRecognitionSucc and onNextStep all branch on it, so it must be set before
     * the step's task starts.
     */
    private var currentCheckType = -1 //当前检查的类型
    private lateinit var projectionManager: MediaProjectionManager
    /**
     * Server time from initSucc. It is the base of the time watermark, the recordDateTime of the
     * notify requests and the start time of the video entry.
     */
    private var recordStartTime = ""

    /**
     * 录制过程中的具体识别结果
     * 二维数组,记录每一个步骤的识别结果,根据步骤传入相对应的索引
     */
    internal val results = arrayListOf<ArrayList<PreviewResult>>()
    /**
     * Created in onCreate before the early return, so onDestroy can always clear it. It is passed
     * to recordManager.startRecording, and it also carries every delayed runnable of this
     * activity.
     */
    internal lateinit var handler: Handler
    /**
     * Replaced in initSucc by whether the server's isBroadcast equals "Y". When false, isSelfRead
     * is true for the whole session, and initFirstPage hides the speed choice.
     */
    private var isBroadcast: Boolean = true
    /**
     * The steps being run. It starts as the server list and, on a retry from the preview panel,
     * becomes the chosen subset of originSteps in their original order.
     */
    private var stepItems = arrayListOf<StepItem>()
    /**
     * One engine instance shared by the in-camera, face, ID and title tasks. initAI initializes it
     * on a background pool before InitAiStatusCheck runs.
     */
    internal var recordingAI = tpdr_ai.getInstance() //实例AI核心类
    /**
     * These four switches start true and are overwritten by setRecordParams from Configs.aiParams.
     * A switched-off kind makes startSteps map that check type to NO_CHECK.
     */
    private var speechRecogOn = true //是否开启 语音识别
    private var faceRecogOn = true //是否开启 人脸识别
    private var idRecogOn = true //是否开启 证件识别
    private var titleRecogOn = true //是否开启 标题识别
    /**
     * Queue of text chunks for the current step. The head is always the chunk being spoken:
     * onCompleted removes it and speaks the next one, and the retry button of the speech error
     * dialog speaks the head again.
     */
    private var speakArrays = arrayListOf<String>() //提示说话的语音文本

    /**
     * 当前在屏的人员
     */
    internal val onScreenPersons = arrayListOf<Int>()
    /**
     * The value "trial" makes stopRequest send a trial notify instead of the record finish notify.
     */
    private var from: String = "default"
    /**
     * The value "upload" makes exit start the main entry intent with CLEAR_TOP before finishing;
     * any other value only finishes.
     */
    private var pageFrom: String = "detail"
    /**
     * True while the script panel is collapsed. autoScroll, startSteps and the drag listener all
     * read and flip it, so it has to match the panel's actual margin.
     */
    private var isHide: Boolean = true //是否直接隐藏最后一步的样式
    private var trialGide: Boolean = true //是否使用试费宣导
    /**
     * The user's paper or electronic choice from initFirstPage. Electronic signing runs only when
     * this and electronicSignOn are both true.
     */
    private var electronicSign: Boolean = true //是否使用电子签名
    /**
     * Request code for the screen capture consent screen; onActivityResult ignores results with
     * any other code.
     */
    private val REQUEST_CODE = 256
    /**
     * Set false when a finish notify fails. onNextStep then retries stopRequest instead of moving
     * on.
     */
    private var recordFinishNotifySucc = true
    /**
     * Nothing in this class reassigns it, so handleLocation always needs a location fix before
     * init.
     */
    private var showLocation = true //是否需要定位
    /**
     * Nothing in this class reassigns it, so startRecording always asks for screen capture
     * consent, and the preview container follows the camera's mirroring.
     */
    private var allScreenshot = true //是否需要截图上传
    /**
     * Built in sendRecordFinishNotify and read back in recordFinishNotifySucc, so the success
     * callback needs that earlier call to have assigned it.
     */
    private lateinit var notifyRequest: RecordNotifyRequest
    /**
     * Last value reported by onNext. startElectronicSign reads it to decide whether the previous
     * document step left the preview shrunk.
     */
    private var isSigning: Boolean = false //是否正在签字


    private var appntInsuredVerifyQrCode: QRCode? = null

    private var sessionId: String? = null

    private lateinit var applyOrPolicyCode: String
    private var backHomeWarningDialog: BackHomeWarningDialog? = null
    private lateinit var bankCode: String
    private var checkFaceConfig: CheckFaceConfig? = null
    private lateinit var contNo: String
    /**
     * The running check task. stopTask stops and clears it; endSteps only clears it, so a task
     * still running is not stopped there.
     */
    private var currentTask: AITask? = null
    private var dialogDoubleChannel: BaseSelectDialog? = null
    /**
     * Set from docShowConfig.on in setRecordParams; it stays false when the AI config is missing.
     */
    private var electronicSignOn: Boolean = false
    private var electronicSignView: ElectronicSignView? = null
    private var exceptionDialog: BackHomeWarningDialog? = null
    /**
     * From the server's aiCheck in initSucc. startInCameraTask removes role-3 persons from its
     * personsOnScreen list in place, which also changes the face hint text and later counts.
     */
    private lateinit var faceRecogInfo: AICheck
    private var faceRecognitionDesc: String? = null
    /**
     * "S" or "L" from onFaceRecognitionResult; it is sent with faceRecognitionDesc in the upload's
     * AI check.
     */
    private var faceRecognitionSucc: String? = null
    private lateinit var faceRecognitionView: FaceRecognitionView
    /**
     * Set true by exit before the running task is stopped. Dialogs, startSteps, endSteps and
     * onTaskFinished all return early on it, so callbacks that arrive late do nothing.
     */
    private var finished: Boolean = false
    private var forceReadConfig: ForceReadConfig? = null
    private var geoLocations: ArrayList<GeoLocation>? = null
    private var getGeoInfoFailDialog: BaseSelectDialog? = null
    private lateinit var idRecognitionView: IDMaskView
    private var identityVerificationResult: ArrayList<IdentityVerificationItem>? = null
    /**
     * True only after the self-read option is tapped in initFirstPage; it makes isSelfRead true
     * even when the steps are broadcast.
     */
    private var isSelfSpeech: Boolean = false
    /**
     * Full copy of the server steps. Retries filter it, so a second retry can pick any step again,
     * not just the ones from the first retry.
     */
    private lateinit var originSteps: ArrayList<StepItem>
    private var preRecordHintView: PreRecordHintView? = null
    private lateinit var productName: String
    private lateinit var recordMode: String
    /**
     * Whole seconds since timing started, updated on each chronometer tick. stepStartTime,
     * speechFinishTime, stepEndTime and videoLength are all snapshots of it.
     */
    private var recordedTime: Int = 0
    /**
     * From initSucc and passed to each ElectronicSignView.
     */
    private lateinit var recordingNo: String
    private var showCheckFace: Boolean = false
    private var showTime: Boolean = false
    private var speechExceptionDialog: BaseSelectDialog? = null
    /**
     * recordedTime when the last chunk of the step finished speaking. endSteps resets it to 0, so
     * steps with no synthesis report 0.
     */
    private var speechFinishTime: Int = 0
    private var speechSynthesizer: SpeechSynthesizer? = null
    private var stepStartTime: Int = 0
    private var stopRecordDialog: BaseSelectDialog? = null
    /**
     * Scratch folder for task pictures under the app's external files dir; deleteFile removes it
     * after upload.
     */
    private lateinit var storagePath: String
    /**
     * Horizontal gap on each side of the preview when it is narrower than the screen; it stays 0
     * when the preview fills the width.
     */
    private var textureViewMargin: Int = 0
    private lateinit var titleRecognitionView: TitleMaskView
    private var trialHintView: TrialHintView? = null
    private var uploadDialog: WarningDialog? = null
    private var uploadProgress: Int = 0
    /**
     * Set when autoScroll(true) collapses a panel that was open; the next startSteps expands it
     * again and clears this flag.
     */
    private var userOpen: Boolean = false
    /**
     * Seconds recorded, taken from recordedTime in stopRecording and sent in the video entry.
     */
    private var videoLength: Int = 0
    private var warningDialog: BaseSelectDialog? = null
    /**
     * -1 while synthesis has no error; otherwise the SDK error code shown in the speech error
     * dialog text.
     */
    private var speechErrorCode = -1
    internal var inCameraHintText = ""
    /**
     * Folded into the next result by onRecognitionResult and then cleared, so each same-frame
     * reason is applied to exactly one result.
     */
    internal var sameFrameReason = ""
    private var remoteVideoUrl = ""
    /**
     * Parent of the merge coroutine started in recordFinishNotifySucc; onDestroy cancels it.
     */
    private val job: CompletableJob = Job()
    internal var isHasFailPass = true
    private var checkSameStep = -1
    /**
     * Passed to ElectronicSignView and used to pick the signer: "0" for the applicant check, "1"
     * for the insured, and "1" or "2" for the guardian depending on isInsuredOrGuardian.
     */
    private var signRole = "0"
    /**
     * "0" when signing is started by a step's docShow, "1" when it is started by a signature check
     * type.
     */
    private var signType = "0"
    private var isInsuredOrGuardian = "0"

    //监听电量、耳机、蓝牙、音量、网络的变化
    private var mReceiver = object : BroadcastReceiver() {
        // Each branch acts only while preRecordHintView is a child of the root layout;
        // indexOfChild gives -1 before initTipPage adds it, after it is removed and while it is
        // null, so those broadcasts are ignored.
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
                        // A missing extra yields -999, which matches neither 0 nor 1 and is
                        // ignored.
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
                    // This volume action is not a public SDK constant, so it is matched as a
                    // literal string here and in registerBroadcastReceiver.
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

    /**
     * Order matters: EventBus is registered first so onDestroy's unregister always matches. The
     * handler is created before the videoParams check, because that early return skips the
     * receiver, the widgets and the location fetch.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        /*设置布局*/
        setContentView(R.layout.layout_record_activity_tpsl)
        // Missing extras fall back to empty values or defaults, so later code never sees null for
        // these strings or lists.
        policyNumList = intent.getStringArrayListExtra("policy_num_list") ?: arrayListOf()
        dirPath = intent.getStringExtra("dir_path") ?: ""
        from = intent.getStringExtra("from") ?: "default"
        idList = intent.getParcelableArrayListExtra("id_num")
        scanDateTime = intent.getStringExtra("scan_date_time")
        pageFrom = intent.getStringExtra("page_from") ?: "default"
        appntName = intent.getStringExtra("applicant_name") ?: ""
        appntGender = intent.getIntExtra("applicant_gender", 0)
        recordType = intent.getStringExtra("record_type") ?: ""
        appntBirthDay = intent.getStringExtra("applicant_birthday") ?: "1990-11-16"

        /*获取语音播放的速度*/
        speechSpeed = when (intent.getIntExtra("KEY_SPEECH_SPEED", 1)) {
            2 -> "85"
            3 -> "50"
            else -> "100"
        }
        // Age from the applicant birthday. Over 60 makes initFirstPage preselect the medium speed
        // option instead of the high one.
        appntAge = DateUtils.getAge(appntBirthDay)
        // Gson returns null for a missing or empty JSON extra, so every config parsed here may be
        // null and is read with safe calls.
        docShowConfig = Gson().fromJson(intent.getStringExtra("docShow_config"), DocShowConfig::class.java)
        rtcConfig = Gson().fromJson(intent.getStringExtra("rtc_config") ?: "", RtcConfig::class.java)
        recordLocalConfig = Gson().fromJson(intent.getStringExtra("record_local_config") ?: "", RtcConfig::class.java)
        recordLocalConfig?.let {
            if (it.insured) {
                isInsuredOrGuardian = "0"
            }
            if (it.guardian) {
                isInsuredOrGuardian = "1"
            }

        }
        // Only time.on is read: it turns the time watermark on and moves it in initTextureView and
        // shrinkIndicator.
        val watermarkConfig: WatermarkConfig? = Gson().fromJson(
            intent.getStringExtra(
            "watermark_config"
        ), WatermarkConfig::class.java)
        showTime = watermarkConfig?.time?.on ?: false
        forceReadConfig = Gson().fromJson(intent.getStringExtra("force_read_config"), ForceReadConfig::class.java)
        checkFaceConfig = Gson().fromJson(intent.getStringExtra("force_check_face_config"), CheckFaceConfig::class.java)
        XLog.e(intent.getStringExtra("force_check_face_config") ?: "")
        showCheckFace = checkFaceConfig?.on ?: false
        XLog.e(showCheckFace.toString())

        appntInsuredVerifyQrCode = intent.getParcelableExtra("appnt_insured_verify")
        sessionId = intent.getStringExtra("session_id")
        // Handles only VIDEO_EXCEPTION, which opens the exception dialog. Because the handler is
        // passed to recordManager.startRecording, messages it posts arrive here on the main
        // thread.
        handler = @SuppressLint("HandlerLeak")
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    MESSAGE.VIDEO_EXCEPTION -> {
                        showExceptionDialog()
                    }
                }
            }
        }

        storagePath = "${getExternalFilesDir("")}/tmpPicture"
        productName = intent.getStringExtra("product_name") ?: ""
        bankCode = intent.getStringExtra("bank_code") ?: ""
        applyOrPolicyCode = intent.getStringExtra("apply_or_policy_code") ?: ""
        // Without video params the activity stays open but is never set up: no receiver, no
        // preview and no init request.
        if (Configs.videoParams == null) {
            ToastUtils.showShort("视频录制参数RECORD未配置，请先配置")
            return
        }

        val videoParams: VideoParams? = Configs.videoParams
        videoParams?.run {
            videoModel = VideoModel(
                video.vResolutionWidth,
                video.vResolutionHeight,
                video.vBitrate,
                video.vFrameNum
            )
        }

        // initWidget must follow the videoModel assignment because initCamera reads it.
        // handleLocation ends in presenter.init, whose callbacks hide the loading shown here.
        registerBroadcastReceiver()
        initWidget()
        showLoading("处理中...")
        handleLocation()
    }


    override fun createTheme(): Int {
        return R.style.AppTheme_Landscape_tpsl
    }

    /**
     * The presenter receives this activity as its view, so all server answers come back through
     * the IRecordView callbacks below.
     */
    override fun createPresenter(): IRecordPresenter {
        return RecordPresenter(this)
    }


    //region 控件初始化、监听
    /**
     * 初始化控件、监听
     */
    private fun initWidget() {
        findViewById<ImageView>(R.id.iv_close_tpsl).setOnClickListener { v ->
            onBackClicked(v)
        }
        // Starts the camera preview; its size callback runs initTextureView, which lays out the
        // preview and the buttons around it.
        initCamera()
        initLocation()
        findViewById<TextView>(R.id.tv_start_record_tpsl).isSelected = true
        findViewById<TextView>(R.id.tv_next_step_tpsl).isSelected = true
        findViewById<ImageView>(R.id.iv_reverse_camera_tpsl).setOnClickListener { v ->
            onSwitchCameraClicked(
                v
            )
        }
        findViewById<LinearLayout>(R.id.ll_start_record_tpsl).setOnClickListener { v ->
            onStartRecordClicked(v)
        }

        findViewById<TextView>(R.id.tv_next_step_tpsl).setOnClickListener { v -> onNextStepClicked(v) }
        findViewById<Chronometer>(R.id.tv_record_time_tpsl).text = "00:00:00"
        findViewById<Chronometer>(R.id.tv_record_time_tpsl).setOnChronometerTickListener { chronometer ->
            onRecordTimeTick(chronometer)
        }
        findViewById<Chronometer>(R.id.tv_record_time_below_tpsl).text = "00:00:00"
        findViewById<Chronometer>(R.id.tv_record_time_below_tpsl)
            .setOnChronometerTickListener { chronometer ->
                onRecordBelowTimeTick(
                    chronometer
                )
            }

    }

    //endregion
    private var dialogdisAgreeRecord: BaseSelectDialog? = null
    /**
     * Shows the next-step button. startSpeechRecognition posts it as a 5 s fallback, and it is
     * removed once recognition reports success.
     */
    private val runnable = Runnable { showNextStep(true) }
    /**
     * Posted 30 s after a QR code is shown. Its button marks the signature as failed and opens the
     * skip dialog; onSigned and onNext cancel it.
     */
    private val electronicNextStepRunnable = Runnable {
        showElectronicNextStep(true, View.OnClickListener {
            val string = resources.getString(R.string.sign_fail_tpsl)
            electronicSignView?.setFailReason(string)
            electronicSignView?.showSkipDialog()
        })
    }

    /**
     * The three IMediaData getters pass recordManager's latest frame bytes and size through to the
     * tasks given this activity as their media source.
     */
    override fun getImageData(): ByteArray {
        return recordManager.imageData
    }

    override fun getImageWidth(): Int {
        return recordManager.imageWidth
    }

    override fun getImageHeight(): Int {
        return recordManager.imageHeight
    }


    private fun onBackClicked(view: View) {
        onBackPressed()
    }

    /**
     * After the camera switches, the preview container's mirroring is re-applied for the new
     * facing.
     */
    private fun onSwitchCameraClicked(view: View) {
        // 切换摄像头
        recordManager.switchCamera()
        // 设置镜像反转
        if (allScreenshot) {
            findViewById<ReverseRelativeLayout>(R.id.rl_textureview_tpsl).setAllReverse(isFrontCamera(), true)
        }
    }

    /**
     * Hides the tip and start button, then on Android 10 and later starts the foreground service
     * before MediaProjection is requested. A 3000 ms countdown object follows.
     */
    private fun onStartRecordClicked(view: View) {
        findViewById<TextView>(R.id.tvTips).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_start_record_tpsl).visibility = View.GONE
        // 开启前台服务
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForegroundService(Intent(this, MeetingScreenRecorderService::class.java))
        }
        PrepareCountDownTimer(this, 3000L).start()
    }

    private fun onNextStepClicked(view: View) {
            onNextStep()
    }

    /**
     * Elapsed milliseconds since the chronometer base; for example 75 400 ms gives 75 s, which
     * becomes recordedTime and the displayed countdown. The time watermark shows recordStartTime
     * plus the same elapsed milliseconds.
     */
    private fun onRecordTimeTick(chronometer: Chronometer) {
        val elapsed = SystemClock.elapsedRealtime() - chronometer.base
        val seconds = elapsed / 1000
        recordedTime = seconds.toInt()
        findViewById<Chronometer>(R.id.tv_record_time_tpsl).text = DateUtils.time2CountDown(seconds)
        // 设置时间水印
        if (showTime && recordStartTime.isNotEmpty()) {
            findViewById<TextView>(R.id.tv_local_time_tpsl).text = DateUtils.timestamp2Date(DateUtils.date2Timestamp(recordStartTime) + elapsed).toString()
        }
    }

    /**
     * The lower chronometer has the same base as the upper one, so both show the same time.
     */
    private fun onRecordBelowTimeTick(chronometer: Chronometer) {
        findViewById<Chronometer>(R.id.tv_record_time_below_tpsl).text = DateUtils.time2CountDown((SystemClock.elapsedRealtime() - chronometer.base) / 1000)
    }

    /**
     * 录制前调用录制开始验证接口
     */
    fun verifyRecordStart() {
        // 录制模式
        recordMode = if (isSelfRead()) {
            // The four modes: self-read with signing "2", self-read "1", broadcast with signing
            // "4", broadcast "3". The same value goes into the finish notify.
            if (isElectronicSignAvailable()) { "2" } else { "1" }
        } else {
            if (isElectronicSignAvailable()) { "4" } else { "3" }
        }

        // geoLocations is null unless init went through the location overload of initSucc.
        val request = RecordStartVerificationRequest(
            Configs.source,
            "24002",
            "3.2.0",
            Configs.deviceId,
            StringUtils.policyNum2Str(policyNumList),
            recordMode,
            geoLocations)
        // The answer comes back as recordStartVerifySucc or recordStartVerifyFail.
        presenter.recordStartVerify(request)
    }

    /**
     * 下一步
     */
    private fun onNextStep() {
        // The button is hidden first so a second tap cannot run the same step again while this
        // call works. The checks below run in priority order.
        showNextStep(false)

        if (!recordFinishNotifySucc) {
            // 结束录制通知失败
            stopRequest()
            return
        }
        // currentStep is still -1 after initFail showed the button, so this tap repeats the
        // location fetch and init.
        if (currentStep == -1) {
            showLoading("处理中...")
            handleLocation()
            return
        }
        // In self-read mode every step counts as having no check: its result is recorded before
        // the step ends.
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
        // NO_CHECK steps record their result and move on right away.
        if (currentCheckType == CHECKTYPE.NO_CHECK) {
            onNoCheckResult()
            endSteps()
            return
        }
        // Any other check type only stops the running task here; this method does not call
        // endSteps for it.
        stopTask()
    }

    /**
     * 设置投被保人水印，并按需获取地理位置后初始化
     */
    private fun handleLocation() {
        // 获取投被保人
        var userNames = ""
        // Builds one watermark line per person in idList order; for example roles 2 then 3 give an
        // applicant line and an insured line separated by a newline. Other roles add nothing.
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
            // With no fix, loading is hidden and the retry dialog opens; its retry button calls
            // this method again.
            if (newLocation == null) {
                hideLoading()
                showGeoInfoFailDialog()
            } else {
                // Longitude is passed before latitude, and both as strings.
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
        // Records a result with the step's start time and speech finish time, so steps with no
        // check still appear in results and in the upload list.
        val step = stepItems[currentStep]
        onRecognitionResult(PreviewResult(step.stepID, step.stepName, stepStartTime, speechFinishTime, false, true))
    }

    private fun startTiming() {
        // The indicator backgrounds are cast to AnimationDrawable, so the layout must give these
        // views animation-list backgrounds.
        findViewById<ImageView>(R.id.iv_recording_indicator_tpsl).visibility = View.VISIBLE
        (findViewById<ImageView>(R.id.iv_recording_indicator_tpsl).background as AnimationDrawable).start()
        findViewById<TextView>(R.id.tv_recording_indicator_tpsl).text = "录制中"
        findViewById<TextView>(R.id.tv_recording_indicator_tpsl).setTextColor(Color.parseColor("#FF4100"))
        (findViewById<ImageView>(R.id.iv_volume_indicator_tpsl).background as AnimationDrawable).start()
        (findViewById<TextView>(R.id.tv_record_below_indicator_tpsl).background as AnimationDrawable).start()
        // Both chronometers get the same base, so recordedTime and the lower display stay in step.
        val stopTime = SystemClock.elapsedRealtime()
        findViewById<Chronometer>(R.id.tv_record_time_tpsl).base = stopTime
        findViewById<Chronometer>(R.id.tv_record_time_tpsl).start()
        findViewById<Chronometer>(R.id.tv_record_time_below_tpsl).base = stopTime
        findViewById<Chronometer>(R.id.tv_record_time_below_tpsl).start()
    }

    /**
     * Called from the synthesizer's init listener, so recording starts only once synthesis is
     * ready.
     */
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
            // In broadcast mode with face checking on, the face task runs before any step while
            // currentStep is still -1; its onTaskFinished calls endSteps, which raises currentStep
            // to 0 and starts step 0.
            if (faceRecogInfo.personsOnScreen.size > 0) {
                currentCheckType = CHECKTYPE.FACE
                this.startFaceRecognition()
                return
            }
        }
        // 自己读时立即开始，否则延迟1秒开始
        if (isSelfRead()) {
            currentStep = 0
            startSteps()
        } else {
            // Broadcast mode waits 1 s before step 0; self-read starts at once.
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
        // Worked example: a 2340×1080 screen and a 1280×720 preview give an expected width of 1080
        // × 1280 / 720 = 1920, less than 2340, so the preview is 1920 wide and textureViewMargin
        // becomes (2340 − 1920) / 2 = 210 px.
        val screenHeight = resources.displayMetrics.heightPixels
        val screenWidth = resources.displayMetrics.widthPixels

        // 设置TextureView的样式
        val layoutParams = findViewById<ReverseRelativeLayout>(R.id.rl_textureview_tpsl).layoutParams
        layoutParams as RelativeLayout.LayoutParams

        layoutParams.height = screenHeight
        val expectedWidth = (screenHeight.toDouble() * (width.toDouble() / height)).toInt()

        // Previews wider than the screen ratio are clamped to the screen width and then take the
        // early return below.
        layoutParams.width = if (expectedWidth > screenWidth) screenWidth else expectedWidth
        findViewById<ReverseRelativeLayout>(R.id.rl_textureview_tpsl).layoutParams = layoutParams

        // 预览界面铺满屏幕不需要移动相关的按钮
        if (layoutParams.width == screenWidth) {
            return
        }

        textureViewMargin = (resources.displayMetrics.widthPixels - findViewById<ReverseRelativeLayout>(R.id.rl_textureview_tpsl).layoutParams.width) / 2

        // 关闭按钮
        val closeLayoutParams = findViewById<ImageView>(R.id.iv_close_tpsl).layoutParams as LinearLayout.LayoutParams
        // Each button and watermark is moved in by the margin so it stays over the preview and not
        // over the black side bands.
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
        // Does nothing after exit or while the dialog is already up. The dialog is built once and
        // reused; confirm deletes the videos and leaves, cancel only closes it.
        if (finished) {
            // 当前界面已被关闭
            return
        }

        // 判断弹窗是否展示，弹窗展示后忽略重复提示
        val hasShown = warningDialog?.isShowing
        if (hasShown != null && hasShown) {
            return
        }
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
        warningDialog?.setCancelable(false)
        warningDialog?.setCanceledOnTouchOutside(false)
        warningDialog?.show()
    }


    /**
     * Deletes only files whose names contain .mp4 directly inside dirPath; failed deletes only
     * show a message. finished is set before stopTask so callbacks from the stopped task return
     * early.
     */
    private fun exit() {
        val file = File(dirPath)
        try {
            if (file.exists()) {
                if (file.isDirectory) {
                    val files = file.listFiles()
                    val list = ArrayList<File>()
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
        // For the upload source the main entry intent is started with CLEAR_TOP from a coroutine
        // before finishing; otherwise the activity only finishes.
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

    /**
     * Shows the pre-record page with electronic signing preselected. Paper and electronic taps
     * flip electronicSign only when the tapped option is not already selected.
     */
    fun initFirstPage() {
        findViewById<LinearLayout>(R.id.ll_pre_record_tpsl).visibility = View.VISIBLE
        val ivReverseCameraTpsl = findViewById<ImageView>(R.id.iv_reverse_camera_tpsl)
        ivReverseCameraTpsl.visibility = View.VISIBLE

        val llReverseCameraHint = findViewById<View>(R.id.ll_reverse_camera_hint_tpsl)
        val tvReverseCameraHint = llReverseCameraHint.findViewById<TextView>(R.id.tv_hint_text_tpsl)
        tvReverseCameraHint.text = (Html.fromHtml("录制中<font color='#FF4100'>不可切换</font><font color='#333333'>前后摄像头</font>"))
        llReverseCameraHint.visibility = View.VISIBLE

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
            // The order of this list matters: index 2 is the self-read option tested below.
            val viewlist = arrayListOf<ViewGroup>(
                findViewById<RelativeLayout>(R.id.ll_high_speed_tpsl),
                findViewById<RelativeLayout>(R.id.ll_medium_speed_tpsl),
                findViewById<LinearLayout>(R.id.ll_speech_self_tpsl)
            )
            // Only the preselected option and its default label depend on age; speechSpeed itself
            // comes from the intent extra.
            if (appntAge > 60) {
                findViewById<RelativeLayout>(R.id.ll_medium_speed_tpsl).isSelected = true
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
                        // Keeps a single choice: only the tapped option stays selected. Only the
                        // self-read option sets isSelfSpeech.
                        viewGroup1.isSelected = viewlist.indexOf(viewGroup1) == viewlist.indexOf(viewGroup)
                    }
                    isSelfSpeech = viewGroup == viewlist[2]
                }
            }
        } else {
            findViewById<View>(R.id.ll_speech_select_tpsl).visibility = View.INVISIBLE
        }
    }

    /**
     * true selects the electronic option and false the paper option; the container and the icon
     * are both updated.
     */
    private fun signSelect(isSelect: Boolean) {
        findViewById<LinearLayout>(R.id.ll_paper_sign_tpsl).isSelected = !isSelect
        findViewById<ImageView>(R.id.iv_paper_sign_tpsl).isSelected = !isSelect
        findViewById<LinearLayout>(R.id.ll_electronic_sign_tpsl).isSelected = isSelect
        findViewById<ImageView>(R.id.iv_electronic_sign_tpsl).isSelected = isSelect
    }

    private fun initLocation() {
        findViewById<TextView>(R.id.tv_local_time_tpsl).showVisibility(showTime)
        findViewById<ImageView>(R.id.iv_location_tpsl).showVisibility(showLocation)
        findViewById<TextView>(R.id.tv_location_tpsl).showVisibility(showLocation)
        findViewById<ImageView>(R.id.iv_location_tpsl).showVisibility(true)
        findViewById<TextView>(R.id.tv_location_tpsl).showVisibility(true)
        // With screen capture, the preview container is mirrored to match the current camera
        // facing.
        if (allScreenshot) {
            val rlTextureView = findViewById<ReverseRelativeLayout>(R.id.rl_textureview_tpsl)
            rlTextureView.setAllReverse(isFrontCamera())
        }
    }

    private fun initCamera() {
        // The aspect value is screen width divided by height, as a float; the callback passes the
        // preview size to initTextureView.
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
        // The app id comes from Configs. The synthesizer's init listener either calls start or
        // shows the code and makes the start button clickable again.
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
        // Applied before every startSpeaking call, so a changed speechSpeed is used from the next
        // chunk on.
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
        // Engine init runs on a background pool, and the status check is then built and run on the
        // UI thread.
        launchCommonPool {
            val config = TPDoubleRecordingConfig()
            config.facePadding = 0.4
            config.iouThresh = 0.4
            recordingAI.init(config, this@RecordActivity)
            withContextUI {
                InitAiStatusCheck(this@RecordActivity).execute()
            }
        }
    }

    private fun startRecording() {
        // With signing or screen capture, consent is requested first, and the rest of the start
        // sequence runs in onActivityResult; otherwise recording, timing and the first step start
        // at once.
        if (isElectronicSignAvailable() || allScreenshot) {
            projectionManager = getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
            startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_CODE)
        } else {
            recordManager.startRecording(handler)
            prepareRecording()
            startFirstStep()
        }

    }

    private fun prepareRecording() {
        startTiming()
        // The thumbnail is taken 100 ms after timing starts, from whatever frame recordManager
        // holds at that moment.
        handler.postDelayed({ saveThumbnail() }, 100)
    }

    /**
     * 保存每个视频录制开始的截图做缩略图
     */
    private fun saveThumbnail() {
        // The folder is created on the calling thread; decoding and writing the bitmap run on the
        // background pool.
        val file = File(dirPath)
        if (!file.exists()) file.mkdirs()
        launchCommonPool {
            BitmapUtils.save2File(
                dirPath, "thumbnail",
                BitmapUtils.decode2Bitmap(recordManager.imageData, recordManager.imageWidth, recordManager.imageHeight)
            )
        }
    }


	private var userAgreeRecordDialog: BaseSelectDialog? = null

	/**
	 * 初始化录屏等功能
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		// With consent, the MediaProjection is built from the returned code and data and the start
		// sequence continues as in startRecording. Without consent a dialog lets the user leave to
		// the main page or be asked again.
		super.onActivityResult(requestCode, resultCode, data)
		if (requestCode == REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				try {
					val metrics = DisplayMetrics()
					val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
					wm.defaultDisplay.getMetrics(metrics)
				} catch (e: Exception) {
					XLog.e("MediaProjection error");
				}
				val intent = Intent(this, ScreenRecorder::class.java)
				intent.putExtra("code", resultCode)
				intent.putExtra("data", data)
				//开启录屏服务
				recordManager.startRecording(
					handler,
					projectionManager.getMediaProjection(resultCode, data)
				)
				
				prepareRecording()
				startFirstStep()
			} else {
				// 未获得录屏授权 提示确认
				if (userAgreeRecordDialog == null) {
					userAgreeRecordDialog = BaseSelectDialog.Builder()
						.setContext(this)
						.setMessage("优录星软件未获得屏幕录制/投射授权，本次双录流程将终止，请再次确认")
						.setCancelText("否")
						.setConfirmText("是")
						.setOnConfirmListener {
							userAgreeRecordDialog!!.dismiss()

							val intent = Intent()
							intent.action = "com.example.framework.start.MainActivity"
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
							startActivity(intent)
							exit()
						}
						.setOnCancelListener {
							userAgreeRecordDialog!!.dismiss()
							projectionManager =
								getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
							startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_CODE);
						}
						.build()
				}
				userAgreeRecordDialog?.setCancelable(false)
				userAgreeRecordDialog?.setCanceledOnTouchOutside(false)
				userAgreeRecordDialog?.show()
			}
		}
	}

	/**
	 * 録屏完成之后的处理
	 */
	private fun stopRecording() {
		// videoLength takes recordedTime in seconds at the moment capture stops.
		recordManager.stopRecording()

		videoLength = recordedTime

		stopRequest()
	}

	/**
	 * 提交
	 * 录制结束
	 */
	private fun stopRequest() {
		// A trial recording (opened from the trial list) is only reported as run; nothing is filed for upload.
		if (from == "trial") {
			// The answer arrives in trialFinishNotifySucc or trialFinishNotifyFail.
			presenter.trialFinishNotify(TrialNotifyRequest(Configs.agentInfo.orgCode, Configs.agentInfo.agentCode,
				Configs.agentInfo.name, StringUtils.policyNum2Str(policyNumList), recordStartTime))
			return
		}
		sendRecordFinishNotify()
	}

	/**
	 * 通知平台录制结束
	 */
	private fun sendRecordFinishNotify() {
		// Kept as a field because recordFinishNotifySucc reads its recordDateTime later.
		notifyRequest = RecordNotifyRequest(
			source = Configs.source,
			busiNums = StringUtils.policyNum2Str(policyNumList),
			comCode = "24002",
			recordDateTime = recordStartTime,
			versionNum = "3.2.0",
			deviceId = Configs.deviceId,
			recordMode = recordMode
		)

		// Success arrives in recordFinishNotifySucc with the contNo; failure sets the retry flag
		// in recordFinishNotifyFail.
		presenter.recordFinishNotify(notifyRequest)
	}

	private fun initTipPage() {
		// The hint view's callback toggles the next-step button. While this view is attached to
		// the root, the broadcast receiver forwards battery, headset, volume and network changes
		// to it.
		preRecordHintView = PreRecordHintView(this, appntInsuredVerifyQrCode, sessionId) {
			showNextStep(it)
		}

		findViewById<RelativeLayout>(R.id.rl_root_tpsl).addView(
			preRecordHintView,
			ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
			)
		)

		bringTop2Front()
	}

	/**
	 * 显示话术面板
	 */
	private fun showSpeechLayout() {
		findViewById<RelativeLayout>(R.id.rl_speech_tpsl).visibility = View.VISIBLE

		// With no steps only a toast is shown, and the drag and arrow listeners are not attached.
		if (stepItems.isEmpty()) {
			ToastUtils.showShort("话术为空")
			return
		}

		val offset: Int
		// Broadcast read steps start with the panel collapsed: an offset of 205 dp moves the right
		// margin to the −205 dp limit.
		if (!isSelfRead() && stepItems[currentStep].isReadFlag()) {
			isHide = true
			offset = DisplayUtils.dip2px(this, 205f)
		} else {
			isHide = false
			offset = 0
		}

		setSpeechLayout(offset)

		findViewById<ScrollTextureView>(R.id.sv_tpsl).apply {
			setOnScrollListener(object : ScrollTextureView.OnScrollListener {
				override fun onMove(offset: Float) {
					setSpeechLayout(offset.toInt())
				}

				// A release with no movement changes nothing; a negative offset expands the panel
				// and a positive one collapses it.
				override fun onRelease(offset: Float) {
					if (offset == 0f) {
						return
					}

					smoothScroll(offset < 0)
					isHide = offset > 0
				}
			})
		}

		findViewById<ImageView>(R.id.iv_arrow_speech_tpsl).setOnClickListener {
			autoScroll()
		}
	}

	/**
	 * 展开或收起话术面板
	 * onlyHide 为 true 时只收起
	 */
	private fun autoScroll(onlyHide: Boolean = false) {
		// onlyHide is used after speech ends: an open panel is collapsed and userOpen is set so
		// startSteps reopens it for the next step.
		if (onlyHide) {
			if (!isHide) {
				smoothScroll(false)
				isHide = true
				userOpen = true
			} else {
				userOpen = false
			}
		} else {
			if (isHide) {
				smoothScroll(true)
				isHide = false
			} else {
				smoothScroll(false)
				isHide = true
			}
		}


	}

	/**
	 * 按偏移量调整话术面板右边距 限制在 -205dp 到 0 之间
	 */
	private fun setSpeechLayout(offset: Int) {
		// Worked example at density 3, where −205 dp is −615 px: margin −100 and offset 50 give
		// −150; offset −200 gives 100, clamped to 0; offset 600 gives −700, clamped to −615.
		val lp =
			findViewById<RelativeLayout>(R.id.rl_speech_tpsl).layoutParams as RelativeLayout.LayoutParams
		var dst = lp.rightMargin - offset

		if (dst > 0) {
			dst = 0
		} else if (dst < DisplayUtils.dip2px(this, -205f)) {
			dst = DisplayUtils.dip2px(this, -205f)
		}

		lp.rightMargin = dst

		findViewById<RelativeLayout>(R.id.rl_speech_tpsl).layoutParams = lp
	}

	/**
	 * 以动画展开(direction 为 true)或收起话术面板
	 */
	private fun smoothScroll(direction: Boolean) {
		// Animates the right margin over 200 ms to 0 (expand) or to −205 dp (collapse), and swaps
		// the arrow icon to match.
		val lp =
			findViewById<RelativeLayout>(R.id.rl_speech_tpsl).layoutParams as RelativeLayout.LayoutParams
		val old = lp.rightMargin

		val animator = if (!direction) {
			ValueAnimator.ofInt(old, DisplayUtils.dip2px(this, -205f))
		} else {
			ValueAnimator.ofInt(old, 0)
		}

		animator.apply {
			repeatCount = 0
			duration = 200

			addUpdateListener {
				lp.rightMargin = it.animatedValue as Int

				findViewById<RelativeLayout>(R.id.rl_speech_tpsl).layoutParams = lp
			}
		}

		animator.start()

		findViewById<ImageView>(R.id.iv_arrow_speech_tpsl).setImageResource(
			if (!direction) R.drawable.icon_arrow_out_tpsl
			else R.drawable.icon_arrow_in_tpsl
		)
	}

	/**
	 * 显示预览结果面板
	 */
	private fun showPreviewResult() {
		findViewById<RelativeLayout>(R.id.rl_speech_tpsl).visibility = View.GONE
		val previewResultView = PreviewResultView(this)

		findViewById<RelativeLayout>(R.id.ll_preview_result_tpsl).visibility = View.VISIBLE
		findViewById<RelativeLayout>(R.id.ll_preview_result_tpsl).bringToFront()
		findViewById<RelativeLayout>(R.id.ll_preview_result_tpsl).removeAllViews()
		findViewById<RelativeLayout>(R.id.ll_preview_result_tpsl).addView(
			previewResultView,
			ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT
			)
		)

		// Element 0 of each group is the latest attempt for that step, because onRecognitionResult
		// inserts at index 0.
		if (results.isEmpty()) {
			previewResultView.setEmptyResult()
		} else {
			val fastResults: ArrayList<PreviewResult> = ArrayList()

			results.forEachIndexed { _, previewResults ->
				fastResults.add(previewResults[0])
			}

			previewResultView.setResult(fastResults)
		}

		previewResultView.setOnConfirmListener { outcomeResults, retry, hasFailPass ->
			isHasFailPass = hasFailPass

			// retry: 重录所选项; 否则结束录制并通知平台
			if (retry) {
				// The steps to redo are taken from originSteps in their original order, and the
				// run restarts at index 0, which also reattaches the script panel in startSteps.
				if (outcomeResults.size != 0) {
					// 只保留需要重录的步骤
					stepItems =
						ArrayList(originSteps.filter { stepItem ->
							outcomeResults.any { previewResult -> previewResult.stepID == stepItem.stepID }
						})

					currentStep = 0

					findViewById<RelativeLayout>(R.id.rl_speech_tpsl).visibility = View.VISIBLE

					startSteps()
				} else {

					// A retry with nothing selected goes to the stop dialog; a confirm without
					// retry stops at once.
					showStopRecordDialog()
				}

				findViewById<RelativeLayout>(R.id.ll_preview_result_tpsl).visibility =
					View.GONE
			} else {
				stopRecording()
			}
		}
	}

	/**
	 * 获取位置信息失败提示 可重新获取
	 */
	private fun showGeoInfoFailDialog() {
		// Built once and reused. Retry closes it and repeats handleLocation; close only dismisses
		// it, leaving the next-step path to retry.
		if (finished) {
			return
		}

		if (getGeoInfoFailDialog != null && getGeoInfoFailDialog!!.isShowing) {
			return
		}

		if (getGeoInfoFailDialog == null) {
			getGeoInfoFailDialog = BaseSelectDialog.Builder()
				.setContext(this)
				.setMessage("无位置信息，请再次尝试或者更换地点")
				.setConfirmText("再次尝试")
				.setCancelText("关闭")
				.setOnConfirmListener {
					getGeoInfoFailDialog?.dismiss()
					handleLocation()
				}
				.setOnCancelListener {
					getGeoInfoFailDialog?.dismiss()
				}
				.build()
		}
		getGeoInfoFailDialog?.setCancelable(false)
		getGeoInfoFailDialog?.setCanceledOnTouchOutside(false)
		getGeoInfoFailDialog?.show()
	}


    // 显示结束录制确认弹窗
    private fun showStopRecordDialog() {
        // Confirm stops recording. Cancel goes back to the next-step button in self-read without
        // signing, otherwise back to the preview panel.
        if (finished) return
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
                    if (isSelfRead() && !isElectronicSignAvailable()) {
                        showNextStep(true)
                    } else {
                        findViewById<RelativeLayout>(R.id.rl_speech_tpsl).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.ll_preview_result_tpsl).visibility = View.VISIBLE
                    }
                }.build()
        }
        stopRecordDialog?.setCancelable(false)
        stopRecordDialog?.setCanceledOnTouchOutside(false)
        stopRecordDialog?.show()
    }

    // 显示或隐藏底部提示
    internal fun showNextStep(show: Boolean) {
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
        // Self-read when the server does not broadcast the steps or the user picked the self-read
        // option.
        return !isBroadcast || isSelfSpeech
    }

    // 电子签名是否可用
    private fun isElectronicSignAvailable(): Boolean {
        return electronicSignOn && electronicSign
    }

    private fun startSteps() {
        // All step work stops once exit has run.
        if (finished) return

        // 让播报区域快速滚动到顶部
        findViewById<ScrollView>(R.id.sc_speech_text_tpsl).fullScroll(ScrollView.FOCUS_UP)
        // 查看更多显示
        if (currentStep == 0) {
            showSpeechLayout()
        }

        Log.d("record_activity", "currentStep = $currentStep")

        if (userOpen) {
            autoScroll()
            userOpen = false
        }

        // 所有步骤结束后显示预览结果，并停留在最后一个步骤
        if (currentStep >= stepItems.size) {
            showPreviewResult()
            currentStep = stepItems.size - 1
            return
        }

        val item = stepItems[currentStep]
        // Shown as position over total; step index 2 of 8 gives "3/8".
        findViewById<TextView>(R.id.tv_step_num_tpsl).text = "${currentStep + 1}/${stepItems.size}"
        findViewById<TextView>(R.id.tv_speech_title_tpsl).text =
            item.stepName + " (${currentStep + 1}/${stepItems.size})"

        // 无论自读自说还是人员播报都显示播报文案
        val speechContent = item.talkContent + item.question + "\n\n\n\n"
        findViewById<TextView>(R.id.tv_speech_content_tpsl).text = speechContent

        // 步骤是否需要翻页及开放交互控件
        findViewById<ScrollTextureView>(R.id.sv_tpsl).setAllowScroll(!isSelfRead() && stepItems[currentStep].isReadFlag())
        findViewById<ImageView>(R.id.iv_arrow_speech_tpsl).isClickable = !isSelfRead() && stepItems[currentStep].isReadFlag()

        // Broadcast read steps without a document expand a collapsed panel so the text being read
        // is visible.
        if (!isSelfRead() && item.isReadFlag() && item.docShow == null && isHide) {
            smoothScroll(true)
            isHide = false
        }

        // 在此处获取当前录制时间
        stepStartTime = recordedTime
        val checkItem = item.postCheck
        // Self-read or an empty postCheck means NO_CHECK. Otherwise the first check decides:
        // recognizer types fall back to NO_CHECK when switched off, signature and auto-jump types
        // are kept as they are, and unknown types become NO_CHECK.
        currentCheckType = if (isSelfRead() || checkItem?.size == 0) {
            CHECKTYPE.NO_CHECK
        } else {
            when (item.postCheck[0].checkType) {
                CHECKTYPE.SPEECH -> if (speechRecogOn) CHECKTYPE.SPEECH else CHECKTYPE.NO_CHECK
                CHECKTYPE.FACE -> if (faceRecogOn) CHECKTYPE.FACE else CHECKTYPE.NO_CHECK
                CHECKTYPE.ID -> if (idRecogOn) CHECKTYPE.ID else CHECKTYPE.NO_CHECK
                CHECKTYPE.TITLE -> if (titleRecogOn) CHECKTYPE.TITLE else CHECKTYPE.NO_CHECK
                CHECKTYPE.SIGNATURE_OF_APPLICANT -> CHECKTYPE.SIGNATURE_OF_APPLICANT
                CHECKTYPE.SIGNATURE_OF_INSURED -> CHECKTYPE.SIGNATURE_OF_INSURED
                CHECKTYPE.SIGNATURE_OF_GUARDIAN -> CHECKTYPE.SIGNATURE_OF_GUARDIAN
                CHECKTYPE.AUTO_JUMP -> CHECKTYPE.AUTO_JUMP
                else -> CHECKTYPE.NO_CHECK
            }
        }

        Log.d("record_activity", "currentCheckType = $currentCheckType")

        if (stepItems.size > 1) {
            // The first call with more than one step picks a random index from 1 to size − 1 and
            // keeps it; later calls leave it unchanged.
            val checkStep = (1 until stepItems.size).random()
            if (checkSameStep == -1) {
                checkSameStep = checkStep
            }
        }

        // 非自读自说(人员播报)，创建穿插监测
        if (!isSelfRead() && currentStep >= 0) {
            // In broadcast mode each step starts its own in-camera task that watches how many
            // faces are in frame.
            startInCameraTask()
        }

        // 播放语音合成
        if (!isSelfRead() && item.isReadFlag()) {
            // Amplification is off while the step is spoken and turned back on in onCompleted
            // after the last chunk. talkTTS replaces talkContent when present.
            recordManager.setAudioAmplify(false)
            val speechText = if (item.talkTTS == null) item.talkContent + item.question
            else item.talkTTS + item.question
            speakArrays.clear()
            // 字数大于1000时拆分后分段播报
            if (speechText.length > 1000) {
                // Empty pieces are dropped, and if nothing is left nothing is spoken, so
                // onCompleted never runs for this step.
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
        // updateStepEndTime runs before the increment so the end time lands on the step being
        // left. speechFinishTime is reset for the next step.
        if (finished) return
        currentTask = null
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
            CHECKTYPE.NO_CHECK -> {
                // 无监测关联场景
                showNextStep(true)
            }
            CHECKTYPE.SIGNATURE_OF_APPLICANT -> {
                signRole = "0"
                signType = "1"
                startElectronicSign()
            }
            CHECKTYPE.SPEECH -> {
                // 语音识别
                startSpeechRecognition()
            }
            CHECKTYPE.SIGNATURE_OF_INSURED -> {
                // 被保人签名
                signRole = "1"
                signType = "1"
                startElectronicSign()
            }
            CHECKTYPE.ID -> {
                // 身份证识别
                startIDRecognition()
            }
            CHECKTYPE.AUTO_JUMP -> {
                // 自动跳转到指定步骤，配置缺失或不正确时提示手动跳转
                val checkItem = stepItems[currentStep].postCheck
                if (checkItem == null || checkItem.size <= 0 || !checkItem[0].jumpOnSuccess) {
                    ToastUtils.showShort("自动跳转配置出错，请手动跳转")
                    showNextStep(true)
                } else {
                    startAutoJumpTask()
                }
            }
            CHECKTYPE.SIGNATURE_OF_GUARDIAN -> {
                // For the guardian check the signer role is "1" when isInsuredOrGuardian is "0"
                // and "2" otherwise; startElectronicSign then picks the role-3 entity for either
                // value.
                signRole =
                    if (TextUtils.equals(isInsuredOrGuardian, "0")) "1"
                    else "2"
                signType = "1"
                startElectronicSign()
            }
            CHECKTYPE.FACE -> {
                // 人脸比对
                startFaceRecognition()
            }
            CHECKTYPE.TITLE -> {
                // 标题识别
                startTitleRecognition()
            }
        }
    }

    private fun stopTask() {
        currentTask?.stop()
        currentTask = null
    }

    private fun startElectronicSign() {
        // For example, step index 1 of 5 gives "2/5"; the policy numbers are joined with commas
        // here.
        val totalSteps = "${currentStep + 1}/${stepItems.size}"
        val policyNoList = StringUtils.policyNum2Str(policyNumList, ",")
        val baseInfo = ElectronicSignInfo(totalSteps, policyNoList, recordType, appntName, appntGender)
        var roleEntity: RoleEntity? = null

        val ids = idList
        if (ids != null) {
            // Signer role "0" selects the entity with role 2, any other value selects role 3.
            // firstOrNull() gives null if no entry matches.
            roleEntity = ids.filter {
                if (signRole == "0") {
                    it.role == 2
                } else {
                    it.role == 3
                }
            }.firstOrNull()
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
        // The preview root is raised above the sign view that was just added.
        rlTextureViewRoot.bringToFront()

        // When the previous self-read step also showed a document and signing is not in progress,
        // onNext left the preview shrunk and on the sign thread, so mirroring, shrinking and
        // switching are skipped here.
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


    /**
     * 缩小或还原textureView，并展示textureView上的View
     * @param needNarrow 是否需要缩小textureView
     */
    private fun showTextureViewAnim(needNarrow: Boolean = true) {
        // Scales the preview root between the full root size and 213×123 dp. The record info bar
        // and the indicators follow the small state.
        if (needNarrow) {
            findViewById<LinearLayout>(R.id.ll_record_info_tpsl).visibility = View.VISIBLE
            if (allScreenshot) shrinkIndicator()

            val textureViewRoot = findViewById<RelativeLayout>(R.id.rl_textureview_root_tpsl)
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
        // Small mode uses 6 dp text at fixed 8 dp and 10 dp offsets; full mode uses 12 dp text and
        // moves back in by textureViewMargin plus 16 dp.
        if (showTime) {
            val textSize = if (isShrink) DisplayUtils.dip2px(this, 6f) else DisplayUtils.dip2px(this, 12f)
            val toppadding = if (isShrink) DisplayUtils.dip2px(this, 10f) else DisplayUtils.dip2px(this, 58f)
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
        // If rtcConfig is absent, insured defaults to false and every role-3 person is removed
        // from the shared list.
        val isInsurePerson = rtcConfig?.insured ?: false
        //提取有效人员
        val personsOnScreen = faceRecogInfo.personsOnScreen
        val iterator = personsOnScreen.iterator()
        while (iterator.hasNext()) {
            val participants = iterator.next()
            if (!isInsurePerson && participants.role == 3) iterator.remove()
        }
        // checkNum is read after the filter runs, so it counts only the persons left on the list.
        val checkNum = faceRecogInfo.personsOnScreen.size
        if (checkNum == 0) return
        // The callback shows the same-frame hint whenever fewer faces are detected than checkNum.
        val inCameraTask = InCameraTask(this, this, recordingAI, isFrontCamera(), com.welremex.shdr_sdk.record.InCameraTask(checkNum, this))
        inCameraTask.callBack(this)
        inCameraTask.start()
    }

    override fun onQRCodeScanned(bitmap: Bitmap, showNextStep: Boolean) {
        // The preview returns to full size while the QR code is shown. When asked, a 30 s fallback
        // is posted, and the rescan button toggles the QR layout.
        showTextureViewAnim(false)

        bringTop2Front()

        if (showNextStep) handler.postDelayed(electronicNextStepRunnable, 3 * 10 * 1000L)

        // 显示二维码时不允许滑动
        findViewById<ScrollTextureView>(R.id.sv_tpsl).setAllowScroll(false)

        findViewById<ImageView>(R.id.iv_qrcode_tpsl).setImageBitmap(bitmap)
        findViewById<TextView>(R.id.tv_qrcode_rescan_tpsl).apply {
            bringToFrontWithVisibility()
            setOnClickListener {
                val qrCode = this@RecordActivity.findViewById<LinearLayout>(R.id.ll_qr_code_tpsl)
                qrCode.bringToFrontWithVisibility(qrCode.visibility == View.GONE)
            }
        }
    }

    override fun onSigned() {
        // Hides the fallback button and its timer, closes the QR views and shrinks the preview
        // again over the sign view.
        showElectronicNextStep(false)
        //已签名，取消自动下一步操作
        handler.removeCallbacks(electronicNextStepRunnable)

        // 隐藏二维码界面
        findViewById<TextView>(R.id.tv_qrcode_rescan_tpsl).bringToFrontWithVisibility(false)
        findViewById<LinearLayout>(R.id.ll_qr_code_tpsl).bringToFrontWithVisibility(false)
        electronicSignView?.bringToFront()
        findViewById<RelativeLayout>(R.id.rl_textureview_root_tpsl).bringToFront()

        showTextureViewAnim()
    }

    override fun onNext(success: Boolean, needDocSign: Boolean, failReason: String?, signedDocs: ArrayList<SignedDocs>?, isSigning: Boolean) {
        // The sign view is removed and released before the result is recorded, and the 30 s
        // fallback is cancelled.
        this.isSigning = isSigning

        // 隐藏二维码界面
        findViewById<TextView>(R.id.tv_qrcode_rescan_tpsl).bringToFrontWithVisibility(false)
        findViewById<LinearLayout>(R.id.ll_qr_code_tpsl).bringToFrontWithVisibility(false)

        showElectronicNextStep(false)
        findViewById<RelativeLayout>(R.id.rl_root_tpsl).removeView(electronicSignView)
        electronicSignView = null

        // 取消自动下一步
        handler.removeCallbacks(electronicNextStepRunnable)

        // 下一步仍需展示电子签名文档时，不还原录制界面
        if (!(currentStep + 1 < stepItems.size && isSelfRead() && isElectronicSignAvailable() && stepItems[currentStep + 1].docShow != null)) {
            if (isFrontCamera()) findViewById<ReverseRelativeLayout>(R.id.rl_textureview_tpsl).setReverse(false)

            showTextureViewAnim(false)

            findViewById<RelativeLayout>(R.id.rl_speech_tpsl).bringToFront()
            bringTop2Front()
            recordManager.switchThread(false)
        }

        stepItems[currentStep].let {
            // The result carries the signing outcome and signed documents; createRecordResult
            // later gathers documents from the latest attempt of each step.
            onRecognitionResult(PreviewResult(it.stepID, it.stepName, stepStartTime, speechFinishTime, showPreviewResult = true, isPass = success, docSignResult = success,
                docSignNeed = needDocSign, failReason = failReason, docSignFailReason = failReason, docSignedList = signedDocs))
        }

        endSteps()
    }

    /**
     * 开始自动跳转进行下一步
     */
    private fun startAutoJumpTask() {
        // Auto-jump steps always record a pass and move on after 1 s.
        stepItems[currentStep].let {
            onRecognitionResult(PreviewResult(
                it.stepID, it.stepName, stepStartTime, speechFinishTime,
                true, true
            ))
        }

        handler.postDelayed({ endSteps() }, 1000L)
    }

    override fun onCompleted(error: SpeechError?) {
        // Each chunk end removes the head. When the queue is empty, the speech time is stored,
        // amplification returns and the step's task starts; for steps with a check, the panel
        // collapses and scrolling is locked.
        if (error == null) {
            speechErrorCode = -1
            speakArrays.removeAt(0)

            if (speakArrays.isNotEmpty()) {
                setParam()
                speechSynthesizer?.startSpeaking(speakArrays[0], this)

            } else {
                speechFinishTime = recordedTime
                recordManager.setAudioAmplify(true)
                startTask()

                if (currentCheckType != CHECKTYPE.NO_CHECK) {
                    findViewById<ScrollTextureView>(R.id.sv_tpsl).setAllowScroll(false)

                    // 语音播报完毕自动开始滚动
                    autoScroll(true)
                    findViewById<ImageView>(R.id.iv_arrow_speech_tpsl).isClickable = false

                }
            }

        } else {
            // Any synthesis error stops the chunk chain here until the user picks retry or skip in
            // the dialog.
            speechErrorCode = error.errorCode
            showSpeechExceptionDialog()
        }
    }

    override fun onClose() {
        // Closing the sign view opens the same re-record dialog as the back button.
        showWarningDialog()
    }


    private fun startSpeechRecognition() {
        // The 5 s runnable shows the next-step button in case recognition never reports success.
        findViewById<TextView>(R.id.tv_speech_recog_result_tpsl).text = ""
        val item = stepItems[currentStep]
        val task = SpeechRecognitionTask(
            this, item, stepStartTime,
            speechFinishTime
        )
        currentTask = task
        handler.postDelayed(runnable, 5000L)

        // One listener is created and reused for the whole session; param is reset to the current
        // item on each call, so messages for an earlier step fail the param check and are ignored.
        if (listener == null) {
            Log.d("websocket", "add listener")
            listener = object : SimpleListener() {
                override fun onSendDataError(errorResponse: ErrorResponse?) {

                }

                override fun <T> onMessage(message: String?, data: T) {
                    Log.d("websocket", "recognition message = $message")
                    if (message == null) return
                    if (param is StepItem && param == stepItems[currentStep]) {
                        try {
                            val response: Response<SpeechRecogResponse>? = Gson().fromJson(
                                message,
                                SpeechRecogResponseType().type
                            )
                            if (response != null && response.isSuccess && response.data != null) {
                                // Type 1 starts streaming audio to recognition. Type 2 ends an
                                // utterance, and its text, cut to 32 characters, is displayed; a
                                // success flag cancels the fallback and notifies the task.
                                if (response.data.type == 1) {
                                    recordManager.startSpeechRecognition(false)
                                } else if (response.data.type == 2) {
                                    // 说话结束
                                    if (currentTask is SpeechRecognitionTask && (currentTask as SpeechRecognitionTask).recognitionSucc()) {
                                        return
                                    }
                                    val resultData: SpeechRecogResponse? = response.data
                                    var text = resultData?.result?.voiceText
                                    if (text == null) {
                                        text = ""
                                    }
                                    text = text.normalize2SpecLength(32)
                                    findViewById<TextView>(R.id.tv_speech_recog_result_tpsl).text = text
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
                    // On connect, an init command is sent with the answerer and expected answer of
                    // the step's first check; steps with no checks send nothing.
                    if (param is StepItem && param == stepItems[currentStep]) {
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
                        val speechRecogInit = SpeechRecogInit(1, content)
                        WSManager.getInstance().send(Gson().toJson(speechRecogInit))
                    }
                }
            }
            WSManager.getInstance().setListener(listener as SimpleListener)
        }
        listener!!.param = item
        task.callBack(this)
        task.start()
    }

    private fun startFaceRecognition() {
        // The face task gets the on-screen person list and the picture folder; its start and
        // finish come back through onTaskStart and onTaskFinished.
        val task = FaceRecognitionTask(
            this, this, recordingAI, faceRecogInfo,
            storagePath, isFrontCamera()
        )
        currentTask = task
        task.callBack(this)
        task.start()
    }

    private fun startIDRecognition() {
        // A centered box 1.6 times as wide as half the frame height. For a 1280×720 frame: 720 / 2
        // × 1.6 = 576, left (1280 − 576) / 2 = 352, top 180, right 928, bottom 540.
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
        // A full-width band a quarter of the height, centered vertically; for 720 rows, top (720 −
        // 180) / 2 = 270 and bottom 450.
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
        // Adds the overlay for the running check. The title overlay also shows the next-step
        // button at once, so the user can move on without waiting.
        when (currentCheckType) {
            CHECKTYPE.ID -> { // 证件识别
                val screenTips = stepItems[currentStep].postCheck[0].screenTips
                idRecognitionView = IDMaskView(this, screenTips ?: "")
                findViewById<RelativeLayout>(R.id.rl_root_tpsl).addView(
                    idRecognitionView,
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                )
                bringTop2Front()
            }
            CHECKTYPE.SPEECH -> { // 语音识别
                findViewById<RelativeLayout>(R.id.rl_speech_recognition_tpsl).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_speech_recognition_tpsl).bringToFront()
                (findViewById<ImageView>(R.id.iv_recog_anim_tpsl).background as AnimationDrawable).start()
                findViewById<TextView>(R.id.tv_speech_text_tpsl).text =
                    stepItems[currentStep].postCheck[0].screenTips
                bringTop2Front()
            }
            CHECKTYPE.FACE -> { // 人脸识别
                faceRecognitionView = FaceRecognitionView(this)
                faceRecognitionView.setHintText(
                    StringUtils.generateInCameraHintTextWithEnter(faceRecogInfo.personsOnScreen)
                )
                findViewById<RelativeLayout>(R.id.rl_root_tpsl).addView(
                    faceRecognitionView,
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                )
                bringTop2Front()
            }
            CHECKTYPE.TITLE -> { // 表头识别
                val screenTips = stepItems[currentStep].postCheck[0].screenTips
                titleRecognitionView = TitleMaskView(this, screenTips)
                findViewById<RelativeLayout>(R.id.rl_root_tpsl).addView(
                    titleRecognitionView,
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                )
                showNextStep(true)
                bringTop2Front()
            }
            else -> { }
        }
    }

    override fun onTaskFinished() {
        // After exit nothing is removed or advanced. Each branch removes the overlay added by
        // onTaskStart; the face view is removed through its parent, so it must still be attached.
        if (finished) return

        when (currentCheckType) {
            CHECKTYPE.ID -> {
                showNextStep(false)
                findViewById<RelativeLayout>(R.id.rl_root_tpsl).removeView(idRecognitionView)
                endSteps() //结束,进行下一步
            }
            CHECKTYPE.FACE -> {
                (faceRecognitionView.parent as ViewGroup).removeView(faceRecognitionView)
                endSteps()
            }
            CHECKTYPE.SPEECH -> {
                showNextStep(false)
                recordManager.stopSpeechRecognition()
                findViewById<RelativeLayout>(R.id.rl_speech_recognition_tpsl).visibility = View.GONE
                endSteps()
            }
            CHECKTYPE.TITLE -> {
                showNextStep(false)
                findViewById<RelativeLayout>(R.id.rl_root_tpsl).removeView(titleRecognitionView)
                endSteps()
            }
            else -> { }
        }

    }

    override fun onRecognitionSucc() {
        // The success view stays for 2000 ms before it is removed and the step ends.
        showNextStep(false)
        when (currentCheckType) {
            CHECKTYPE.SPEECH -> {
                recordManager.stopSpeechRecognition()
                findViewById<RelativeLayout>(R.id.rl_speech_recognition_tpsl).visibility = View.GONE
            }
            CHECKTYPE.ID -> {
                // 删除掉ID界面的view
                findViewById<RelativeLayout>(R.id.rl_root_tpsl).removeView(idRecognitionView)
            }
            else -> { }
        }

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

    override fun onCountDown() {
        // Only the ID check shows the next-step button on the countdown.
        if (currentCheckType == CHECKTYPE.ID) {
            showNextStep(true)
        }
    }


    override fun onFaceRecognitionResult(success: Boolean, desc: String) {

        faceRecognitionSucc = if (success)
            "S"
        else
            "L"

        faceRecognitionDesc = desc
    }

    override fun onRecognitionResult(result: PreviewResult) {
        // Results are grouped by stepID, using element 0 of each group. A pass becomes a failure
        // when a same-frame reason is pending; a failure gets the reason appended, as
        // "reason,same-frame reason".
        var list: ArrayList<PreviewResult>? = null
        if (results.isNotEmpty()) {
            for (it in results) {
                if (result.stepID == it[0].stepID) {
                    list = it
                    break
                }
            }
        }
        // A re-recorded step adds its result to the step's existing group.
        if (list == null) {
            list = arrayListOf()
            results.add(list)
        }
        if (result.isPass) {
            if (sameFrameReason.isNotEmpty()) {
                result.isPass = false
                result.failReason = sameFrameReason
            }
        } else if (sameFrameReason.isNotEmpty())
            result.failReason = if (result.failReason.isNullOrEmpty()) sameFrameReason else result.failReason + "," + sameFrameReason
        // Inserting at index 0 keeps the latest attempt first, which the preview, end-time and
        // upload code all rely on.
        list.add(0, result)

        sameFrameReason = ""
    }

    private fun updateStepEndTime() {
        // Only the latest attempt of the current step gets the end time; nothing happens before
        // results exist or when currentStep is out of range.
        if (currentStep < 0 || currentStep >= stepItems.size || results.isEmpty())
            return

        val stepId = stepItems[currentStep].stepID

        for (it in results) {
            if (stepId == it[0].stepID) {
                it[0].stepEndTime = recordedTime
                break
            }
        }
    }

    private fun isFrontCamera(): Boolean {
        // Compares recordManager's current camera id with the front-facing constant.
        return recordManager.cameraID == Camera.CameraInfo.CAMERA_FACING_FRONT
    }

    private fun setRecordParams() {
        // Without an AI config, a toast is shown and all four recognizer switches stay on.
        if (Configs.aiParams== null ) {
            ToastUtils.showShort("AI配置信息未配置，请先配置")
            return
        }

        Configs.aiParams?.run {
            speechRecogOn = vaR.on
            faceRecogOn = faceV.on
            idRecogOn = idR.on
            titleRecogOn = ptR.on
            electronicSignOn = docShowConfig?.on ?: false
        }
    }

    override fun initSucc(recordSteps: RecordSteps, serverTime: String) {
        // Stores the server steps, time and face config, records the on-screen count before any
        // filtering, applies the AI switches and starts the engine.
        hideLoading()
        recordingNo = recordSteps.recordingNo
        isBroadcast = recordSteps.isBroadcast == "Y"
        stepItems = recordSteps.steps
        originSteps = ArrayList<StepItem>().apply { addAll(recordSteps.steps) }
        recordStartTime = serverTime
        faceRecogInfo = recordSteps.aiCheck
        inCameraHintText = StringUtils.generateInCameraHintText(faceRecogInfo.personsOnScreen)
        onScreenPersons.add(faceRecogInfo.personsOnScreen.size)
        setRecordParams()
        initAI()
    }

    override fun initSucc(
        recordSteps: RecordSteps,
        serverTime: String,
        geoInfoResponse: GeoInfoResponse
    ) {
        // Shows the city name and keeps one location for the start verification and the upload,
        // then continues as the plain init.
        findViewById<TextView>(R.id.tv_location_tpsl).text = geoInfoResponse.cityName
        geoLocations = arrayListOf<GeoLocation>().apply {
            add(
                GeoLocation(
                    latitude = geoInfoResponse.location?.latitude,
                    longitude = geoInfoResponse.location?.longitude,
                    cityName = geoInfoResponse.cityName
                )
            )
        }
        initSucc(recordSteps, serverTime)
    }

    override fun initFail(message: String) {
        // The next-step button is shown with currentStep still -1, so tapping it retries init.
        hideLoading()
        showMessage(message)
        showNextStep(true)
    }

    override fun recordFinishNotifySucc(contNo: String) {
        this.contNo = contNo

        recordFinishNotifySucc = true

        // dirPath is stored under the contNo, and then the RecordResult JSON is saved under the
        // same key in a separate preferences file.
        getSharedPreferences("file_path", Context.MODE_PRIVATE)
            .edit()
            .putString(contNo, dirPath)
            .apply()

        savePreviewResult(
            Gson().toJson(
                createRecordResult()
            )
        )

        try {
            launchCommonPool {
                FileUtils.delete("${getExternalFilesDir("")}/pdfFiles")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (faceRecogInfo.personsOnScreen != null && faceRecogInfo.personsOnScreen.size > 0) {
            faceRecogInfo.personsOnScreen.size
        }
        ToastUtils.showShort("视频保存中，请不要离开页面")
        recordDateTime = notifyRequest.recordDateTime

        //获取预审结果
        val string = getSharedPreferences("preview_result", Context.MODE_PRIVATE).getString(contNo, null)
        // The JSON is read back from preferences; with no entry this method stops before the
        // pre-check save and the merge.
        if (string == null) {
            ToastUtils.showShort("isVideoNotFound")
            return
        }

        recordResult = Gson().fromJson(string, RecordResult::class.java)
        Log.d("upload_activity", recordResult.toString())
        //获取预审结果
        val str = StringUtils.policyNum2Str(policyNumList)
        var failedReason = ""
        var preCheckResult = "Y"
        // Only the latest attempt of each step counts; for example, latest failures "A" and "B"
        // give failedReason "A,B" and preCheckResult "N".
        for (item in results) {
            if (!item[0].isPass) {
                failedReason = if (failedReason.isNotEmpty()) {
                    "$failedReason,${item[0].failReason}"
                } else {
                    item[0].failReason ?: failedReason
                }
                preCheckResult = "N"
            }
        }
        presenter.savePreCheck(SavePreResultRequest(failedReason, str, recordNo = contNo, preCheckResult))
        val videoPath = "$dirPath/video.mp4"
        launchCommonPool(job) {
            try {
                av_merge_interface(
                    videoPath, this@RecordActivity,
                    contNo,
                    { progress ->
                        runOnUiThread {
                            // Progress is capped at 99 so the label never reads 100 before upload;
                            // the extra toast fires only on the exact value 96.
                            var progresss = progress
                            if (progresss>99){
                                progresss=99
                            }
                            if (progresss < 95) {
                                findViewById<TextView>(R.id.tv_record_upload_progress_tpsl).text = "视频正在保存$progresss%"
                            } else {
                                if (progresss == 96) {
                                    ToastUtils.showShort("视频数据解析上传")
                                }
                                findViewById<TextView>(R.id.tv_record_upload_progress_tpsl).text = "视频正在保存$progresss%"
                            }
                        }
                    }
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun showUploadDialog() {
        // Built once. Confirm starts uploadNotify; cancel finishes all activities and routes to
        // the main page.
        if (uploadDialog == null) {
            uploadDialog =  WarningDialog.Builder()
                .setContext(this)
                .setWarningText("上传后视频将不可回看")
                .setQuestionText("是否上传视频?")
                .setIsConfirmSelected(true)
                .setOnConfirmListener {
                    uploadDialog!!.dismiss()
                    uploadNotify()
                }
                .setOnCancelListener {
                    uploadDialog!!.dismiss()
                    AppManager.finishAllActivity()
                    finish()
                    ARouter.getInstance().build("/app/MainActivity").navigation()
                }.build()



        }
        uploadDialog?.show()
        uploadDialog?.setCanceledOnTouchOutside(true)
    }

    internal fun uploadNotify() {
        val request = UploadNotifyRequest(

            source = Configs.source,
            contNo = contNo,
            comCode = "24002",
            recordDateTime = recordDateTime,
            versionNum = "3.2.0",
            deviceId = Configs.deviceId
        )
        val bucketName = Configs.uploadBucketName
        // The zip file is named after contNo and placed in the app's external files folder, the
        // same path createRecordResult puts in zipUrl.
        val fileName = "$contNo.zip"

        val fileInfoRequest = UploadInfoRequest(
            bucketName = bucketName,
            fileName =  fileName,
            contNo = contNo,
            eqInfor = "Android",
            versionNum = "3.2.0",
            comCode = "24002"
        )

        val zipPath  = "${getExternalFilesDir("")}/$contNo.zip"
        Objects.toString(getExternalFilesDir(""))
        presenter.uploadNotify(request, fileInfoRequest, dirPath, zipPath)
    }


    private fun initOssService(uploadInfo: UploadInfoResponse) {
        //显示进度条、进度文字
        if (findViewById<RelativeLayout>(R.id.rl_record_progress_tpsl).visibility != View.VISIBLE) {
            findViewById<RelativeLayout>(R.id.rl_record_progress_tpsl).showVisibility(true)
        }
        if (findViewById<ProgressBar>(R.id.pb_record_upload_tpsl).visibility != View.VISIBLE) {
            findViewById<ProgressBar>(R.id.pb_record_upload_tpsl).showVisibility(true)
        }
        if (findViewById<TextView>(R.id.tv_record_upload_progress_tpsl).visibility != View.VISIBLE) {
            findViewById<TextView>(R.id.tv_record_upload_progress_tpsl)
                .showVisibility(true)
        }

        OSSLog.enableLog()
        //从服务端获取sts信息构建provider
        val credentialProvider: OSSCredentialProvider =
            OSSStsTokenCredentialProvider(
                OSSFederationToken(
                    uploadInfo.tmpAccessKeyId,
                    uploadInfo.tmpAccessKeySecret,
                    uploadInfo.securityToken,
                    uploadInfo.expiration
                )
            )
        val oss: OSS = OSSClient(
            applicationContext,
            Configs.baseUrl,
            credentialProvider
        )
        val put = PutObjectRequest(
            uploadInfo.bucket,
            "${uploadInfo.dir.substring(1)}/${uploadInfo.fileName}",
            recordResult.zipUrl
        )
        put.progressCallback = OSSProgressCallback<PutObjectRequest?> { _, currentSize, totalSize ->
            onUploadProgress(currentSize, totalSize)
            Log.d("currentSize = $currentSize", "totalSize = $totalSize")
        }
        oss.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult) {
                Log.d("PutObject", "UploadSuccess")
                Log.d("ETag", result.eTag)
                Log.d("RequestId", result.requestId)
                // On success zipUrl is replaced by the object key with a leading slash, so the
                // result sent next points at the uploaded object.
                recordResult.zipUrl = "/${request?.objectKey}"
                onUploadSuccess()
            }

            override fun onFailure(
                request: PutObjectRequest?,
                clientException: ClientException?, serviceException: ServiceException?
            ) {
                // The SDK passes one of the two exceptions; the other is null.
                Log.e("", clientException?.message ?: "")
                if (serviceException == null) onUploadFail(clientException?.message ?: "")
                Log.e("ErrorCode", serviceException?.errorCode.orEmpty())
                Log.e("RequestId", serviceException?.requestId.orEmpty())
                Log.e("HostId", serviceException?.hostId.orEmpty())
                Log.e("RawMessage", serviceException?.rawMessage.orEmpty())
                if (serviceException != null) onUploadFail(serviceException.message ?: "")
            }
        })
    }

    override fun recordFinishNotifyFail(message: String) {
        showMessage(message)
        // The next tap on the next-step button retries stopRequest.
        recordFinishNotifySucc = false
        showNextStep(true)
    }

    override fun savePreResultSucc(contNo: String) {
        XLog.e("")
    }

    override fun savePreResultFail(message: String) {
        showMessage(message)
    }

    override fun trialFinishNotifySucc() {
        // Success returns to the trial list, clearing the activities above it.
        val intent = Intent(this, TrialActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    override fun trialFinishNotifyFail(message: String) {
        showMessage(message)
        recordFinishNotifySucc = false
        showNextStep(true)
    }

    override fun recordStartVerifySucc(response: RecordStartVerificationResponse) {
        // Only a recordable answer keeps the identity checks and creates the synthesizer, whose
        // ready callback starts recording.
        if (response.recordable) {
            identityVerificationResult = response.identityChecks
            initTTs()
        } else {
            showMessage(response.reason ?: "进入录制失败")
        }
    }

    override fun recordStartVerifyFail(message: String) {
        showMessage(message)
    }

    override fun uploadNotifySucc(uploadInfo: UploadInfoResponse) {
        // Runs on the main thread, resets the bar to 0 of 100 and starts the upload.
        lifecycleScope.launch {
            hideLoading()
            //显示进度条、进度文字
            if (findViewById<RelativeLayout>(R.id.rl_record_progress_tpsl).visibility != View.VISIBLE) {
                findViewById<RelativeLayout>(R.id.rl_record_progress_tpsl).visibility =
                    View.VISIBLE
            }
            
            showLoading("正在上传中，请勿离开页面")
            findViewById<TextView>(R.id.tv_record_upload_progress_tpsl).text = "上传中(0%)"
            findViewById<ProgressBar>(R.id.pb_record_upload_tpsl).max = 100
            findViewById<ProgressBar>(R.id.pb_record_upload_tpsl).progress = 0
            Log.d("upload_service", "uploadNotifySucc")
            initOssService(uploadInfo)
        }
    }

    override fun uploadNotifyFail(message: String) {
        showMessage(message)
    }

    override fun onUploadVideoSuccess() {
        // Files are deleted on a background pool while the main page is opened and this activity
        // finishes.
        launchCommonPool { deleteFile() }
        lifecycleScope.launch {
            val intent = Intent().apply {
                action = "com.example.framework.start.MainActivity"
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            startActivity(intent)
            finish()
        }
    }

    override fun onUploadVideoFail(message: String) {
        showMessage(message)
    }

    private fun createRecordResult(): RecordResult {
        // One video entry using the recorded length in seconds.
        val videoBean = UploadVideo(
            contNo, recordStartTime, videoLength,
            "video", "mp4", "D", ""
        )
        val uploadIDCardFiles: ArrayList<UploadIDPicture> = ArrayList()
        val uploadFiles: ArrayList<ArrayList<UploadPicture>> = ArrayList()
        val uploadInfos: ArrayList<UploadPicture> = ArrayList()
        val selfRead = isSelfRead()
        idList?.forEach {
            // One ID picture per person, keyed by the MD5 of the ID number; role 2 gets the
            // applicant tag and every other role the insured tag.
            val idNoMD5 = StringUtils.decode2MD5(it.idNo)
            val face = if (it.role == 2) "AIDPic" else "IIDPic"
            uploadIDCardFiles.add(UploadIDPicture(idNoMD5, "jpg", face))
        }
        results.forEach {
            val array = ArrayList<UploadPicture>()
            // Every attempt is listed, both flat and grouped by step. Duration is end minus start,
            // for example 95 − 40 = 55, or 0 when no end was set; status and text appear only for
            // results shown in the preview.
            it.forEach { re ->
                val uploadPicture = UploadPicture(
                    null,
                    re.stepName,
                    null,
                    re.stepID,
                    "ScreenShoot",
                    if (re.stepEndTime == 0) 0 else re.stepEndTime - re.timeStamp,
                    if (re.showPreviewResult) (if (re.isPass) "S" else "L") else null,
                    if (re.showPreviewResult) (if (re.isPass) "通过" else re.failReason) else null,
                    re.timeStamp,
                    re.stepEndTime,
                    if (selfRead) null else re.speechFinishTime,
                    if (selfRead) null else re.speechFinishTime,
                    re.docSignResult,
                    re.docSignNeed,
                    re.docSignFailReason,
                )
                array.add(
                    uploadPicture
                )
                uploadInfos.add(uploadPicture)
            }
            uploadFiles.add(array)
        }
        // Self-read uploads omit the AI check and the speech times.
        val uploadAI = if (selfRead) null else UploadAICheck(
            onScreenPersons,
            faceRecognitionSucc,
            faceRecognitionDesc
        )
        val signedDocs = ArrayList<SignedDocs>()
        val results2 = ArrayList<ArrayList<PreviewResult>>()
        // Signed documents come only from the latest attempt of each step.
        results.forEach {
            if (it[0].docSignedList != null) results2.add(it)
        }

        results2.forEach {
            it[0].docSignedList!!.forEach { doc ->
                signedDocs.add(doc)
            }
        }

        val geoLocations2: java.util.ArrayList<GeoLocation>?
        if (geoLocations != null) {
            geoLocations2 = ArrayList()
            geoLocations?.forEach {
                geoLocations2.add(
                    GeoLocation(
                        true,
                        it.cityName,
                        it.longitude,
                        it.latitude
                    )
                )
            }
        } else {
            geoLocations2 = null
        }

        return RecordResult(
            Configs.source,
            contNo,
            "24002",
            "",
            scanDateTime,
            videoBean,
            uploadIDCardFiles,
            uploadInfos,
            uploadFiles,
            getExternalFilesDir("")
                .toString() + '/' + contNo + ".zip",
            "3.2.0",
            "",
            "Android",
            uploadAI,
            identityVerificationResult,
            geoLocations2,
            if (signedDocs.isNotEmpty()) signedDocs else null,
            selfRead,
            isElectronicSignAvailable()
        )
    }

    private fun savePreviewResult(previewResults: String?) {
        val sp = getSharedPreferences(
            "preview_result", MODE_PRIVATE
        )
        val spEdit = sp.edit()
        // A null JSON is stored as an empty string under contNo.
        spEdit.putString(contNo, previewResults ?: "").apply()
    }


    private fun showBackHomeWarningDialog() {
        // Opened from onRestart, so returning to the activity after it stopped always ends the
        // session through exit.
        if (finished) return;
        if (backHomeWarningDialog?.isShowing == true) return;
        if (backHomeWarningDialog == null) {
            backHomeWarningDialog = BackHomeWarningDialog.Builder()
                .setContext(this)
                .setMessage(resources.getString(R.string.video_interrupted_tpsl))
                .setOnConfirmListener {
                    backHomeWarningDialog!!.dismiss()
                    exit()
                }.build()
        }
        backHomeWarningDialog?.setCanceledOnTouchOutside(false)
        backHomeWarningDialog?.setCancelable(false)
        backHomeWarningDialog?.show()
    }

    private fun showExceptionDialog() {
        // Opened for VIDEO_EXCEPTION messages; its only button deletes the videos and leaves.
        if (finished) return;
        if (exceptionDialog?.isShowing == true) return;
        if (exceptionDialog == null) {
            exceptionDialog = BackHomeWarningDialog.Builder()
                .setContext(this)
                .setMessage(resources.getString(R.string.video_exception_tpsl))
                .setOnConfirmListener {
                    exceptionDialog!!.dismiss()
                    exit()
                }.build()
        }
        exceptionDialog?.setCanceledOnTouchOutside(false)
        exceptionDialog?.setCancelable(false)

        exceptionDialog?.show()
    }

    private fun showSpeechExceptionDialog() {
        if (finished) return;
        if (speechExceptionDialog?.isShowing == true) return;
        // Unlike the other dialogs this one is rebuilt each time, so its message shows the current
        // error code. Retry speaks the head chunk again; skip fails the step.
        run {
            speechExceptionDialog = BaseSelectDialog.Builder()
                .setContext(this)
                .setMessage("[$speechErrorCode]语音播报失败，是否重试？")
                .setConfirmText("重试")
                .setCancelText("跳过")
                .setOnCancelListener {
                    speechExceptionDialog!!.dismiss()
                    skipStep()
                }
                .setOnConfirmListener {
                    speechExceptionDialog!!.dismiss()
                    setParam()
                    //开始播报文字
                    speechSynthesizer?.let {
                        it.startSpeaking(speakArrays[0], this)
                    }
                }
                .build()
        }
        speechExceptionDialog?.setCancelable(false)
        speechExceptionDialog?.setCanceledOnTouchOutside(false)

        speechExceptionDialog?.show()
    }

    private fun skipStep() {
        // Records a failed, shown result with the synthesis failure reason; the signing fields are
        // filled only when the step has a document and signing is on.
        stepItems[currentStep].apply {
            onRecognitionResult(
                PreviewResult(
                    stepID, stepName,
                    stepStartTime, speechFinishTime,
                    true,
                    false,
                    "语音播报失败",
                    if (this.docShow == null || !isElectronicSignAvailable()) null else false,
                    if (this.docShow == null || !isElectronicSignAvailable()) null else this.docShow?.needSign,
                    if (this.docShow == null || !isElectronicSignAvailable()) null else "语音播报失败"
                )
            )
        }
        endSteps()
    }

    private fun registerBroadcastReceiver() {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_BATTERY_CHANGED)//监听电池变化
        filter.addAction(Intent.ACTION_HEADSET_PLUG)//监听有线耳机拔插
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)//监听蓝牙耳机连接状态
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)//监听蓝牙开关状态
        filter.addAction("android.media.VOLUME_CHANGED_ACTION")//监听音量控制
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)//监听网络状态
        // Registered only when onCreate gets past the videoParams check.
        registerReceiver(mReceiver, filter)
    }

    /**
     * 关闭广播接收器
     */
    private fun unRegisterBroadcastReceiver() {
        unregisterReceiver(mReceiver)
    }

    override fun onBackPressed() {
        // Back never finishes directly; it always opens the re-record dialog.
        showWarningDialog()
    }

    override fun onSpeakBegin() {
    }

    override fun onSpeakPaused() {
    }

    override fun onSpeakResumed() {
    }

    override fun onSpeakProgress(percent: Int, beginPos: Int, endPos: Int) {
    }

    override fun onBufferProgress(percent: Int, beginPos: Int, endPos: Int, info: String?) {
    }

    override fun onStop() {
        super.onStop()
        // Synthesis stops whenever the activity is no longer visible.
        speechSynthesizer?.stopSpeaking()
    }

    override fun onRestart() {
        super.onRestart()
        showBackHomeWarningDialog()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage1(
        mode: DoubleRecordingMode
    ) {
        // Only the local mode is handled. Both buttons go to the main page and run exit; the
        // cancel button is hidden.
        if (mode.mode != "local") return
        XLog.e("已弹出弹框：${mode.msg}")
        if (dialogDoubleChannel == null) {
            dialogDoubleChannel = BaseSelectDialog.Builder()
                .setContext(this)
                .setMessage(mode.msg)
                .setCancelText("否").setConfirmText("确定")
                .showCancel(false)
                .setOnConfirmListener {
                    dialogDoubleChannel!!.dismiss()

                    // 重新进入主页
                    val intent = Intent()
                    intent.action = "com.example.framework.start.MainActivity"
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    exit()
                }.setOnCancelListener {
                    dialogDoubleChannel!!.dismiss()
                    // 重新进入主页
                    val intent = Intent()
                    intent.action = "com.example.framework.start.MainActivity"
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    exit()
                }.build()
        }
        dialogDoubleChannel?.setCancelable(false)
        dialogDoubleChannel?.setCanceledOnTouchOutside(false)
        dialogDoubleChannel?.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Releases the camera, the synthesizer and the socket, cancels the merge job, and drops
        // every delayed runnable so no step advances after destroy.
        recordManager.close()
        // 释放资源
        speechSynthesizer?.let {
            it.stopSpeaking()
            it.destroy()
        }

        speechSynthesizer = null

        handler.removeCallbacksAndMessages(null)
        job.cancel()
        WSManager.instance.destroy()
        // unregisterReceiver throws if mReceiver was never registered, which happens when onCreate
        // returned early, so that case is ignored here.
        try {
            unRegisterBroadcastReceiver()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    override fun onUploadProgress(complete: Long, target: Long) {
        runOnUiThread {
            // Worked example: 512 of 2048 bytes gives 25. A full 100 is shown as 99% until
            // onUploadSuccess runs.
            val p = (complete * 100 / target).toInt()
            findViewById<ProgressBar>(R.id.pb_record_upload_tpsl).progress = p
            uploadProgress = p
            if (p == 100) {
                findViewById<TextView>(R.id.tv_record_upload_progress_tpsl).text = "上传中(99%)"
            } else {
                findViewById<TextView>(R.id.tv_record_upload_progress_tpsl).text = "上传中(${p}%)"
            }
            Log.d("upload_service", "uploadTask progress: $p")
        }
    }

    override fun onUploadSuccess() {
        runOnUiThread {
            Log.d("upload_service", "uploadTask success")
            val listView = findViewById<RelativeLayout>(R.id.rl_record_progress_tpsl)
            listView.showVisibility(false)
            hideLoading()
            // Removes the pending upload entry for this contNo and then reports the result to the
            // server.
            UploadManager.instance.remove(contNo)
            presenter.uploadSuccNotify(recordResult)
        }
    }

    override fun onUploadFail(message: String?) {
        runOnUiThread {
            // Only the toast and hidden progress follow a failure; the zip and recordResult are
            // kept.
            ToastUtils.showShort("上传失败")
            Log.d("upload_service", "uploadTask fail: $message")
            val listView = findViewById<RelativeLayout>(R.id.rl_record_progress_tpsl)
            listView.showVisibility(false)
            hideLoading()
        }
    }

    override fun getImageDataBitmap(): Bitmap? {
        return null
    }

    override val orientation: Int get() {
        return 0
    }

    private fun deleteFile() {
        // Deletes files whose names contain contNo, such as the zip, and then each working folder.
        val dir = "${this.getExternalFilesDir("")}"
        val dirFile = File(dir)
        if (!dirFile.exists()) return
        try {
            val files = dirFile.listFiles()
            files.forEach {
                if (it.name.contains(contNo)) {
                    FileUtils.delete(it.absolutePath)
                }
            }
            FileUtils.delete("$dir/tmpPicture") // 删除临时图片
            FileUtils.delete("$dirPath")
            FileUtils.delete("$dir/logFiles")
            FileUtils.delete("$dir/pdfFiles")
            FileUtils.delete("$dir/audioFiles") // 删除音频
            FileUtils.delete("$dir/faceVerify")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle?) {
    }

    override fun onReTryIdViewRecognition() {
    }

    override fun onAudioFocusChange(focusChange: Int) {
        // Focus changes are only logged; nothing pauses or resumes.
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> LogUtils.d("record_activity", "AudioManager.AUDIOFOCUS_GAIN")
            AudioManager.AUDIOFOCUS_LOSS -> LogUtils.d("record_activity", "AudioManager.AUDIOFOCUS_LOSS")
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> LogUtils.d("record_activity", "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT")
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> LogUtils.d("record_activity", "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK")
        }
    }
}
