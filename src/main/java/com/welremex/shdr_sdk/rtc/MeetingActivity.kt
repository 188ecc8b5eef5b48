/*
 * Drives a remote recording over a TRTCMeeting room. onCreate reads the intent, enters the room,
 * shows the agent's camera and asks the presenter for the steps, and customers join
 * MeetingMemberLayout as they enter. Once the AI engine loads, the first page offers inviting
 * customers and starting; a three-second countdown, a server check, screen-capture consent and
 * screen recording follow. Each step's script is shown and sent to customers as a room message,
 * and its success starts that step's face, ID, speech or document check. Results gather per step;
 * at the end the video is listed locally and, without failures, uploaded to OSS.
 */
package com.welremex.shdr_sdk.rtc

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.projection.MediaProjectionManager
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.elvishew.xlog.XLog
import com.evletix.tpaiface_doublerecording.tpdr_ai
import com.example.common.base.AppManager
import com.example.common.bean.LocalVideoData
import com.example.common.bean.LocalVideoItemData
import com.example.common.bean.PreviewResult
import com.example.common.utils.MMKVUtil
import com.google.gson.reflect.TypeToken
import com.welremex.shdr_sdk.R
import com.evletix.tpaiface_doublerecording.TPDoubleRecordingConfig
import com.welremex.shdr_sdk.base.BaseMVPActivity
import com.welremex.shdr_sdk.extensions.bringToFrontWithVisibility
import com.welremex.shdr_sdk.record.task.AITask
import com.welremex.shdr_sdk.record.task.IDRecognitionTask
import com.welremex.shdr_sdk.record.task.IMediaData
import com.welremex.shdr_sdk.rtc.message.SendDistinguishRoleMessageBody1
import com.welremex.shdr_sdk.rtc.message.SpeechMessageBody
import com.welremex.shdr_sdk.rtc.record.MeetingRecordManager
import com.welremex.shdr_sdk.service.ScreenRecorder
import com.welremex.shdr_sdk.service.model.IdentityVerificationItem
import com.welremex.shdr_sdk.service.model.MeetingVerifyRecordStartResponse
import com.welremex.shdr_sdk.service.model.RecordNotifyRequest
import com.welremex.shdr_sdk.service.model.RecordSteps
import com.welremex.shdr_sdk.service.model.SavePreResultRequest
import com.welremex.shdr_sdk.service.model.TrialNotifyRequest
import com.welremex.shdr_sdk.trial.TrialActivity
import com.welremex.shdr_sdk.service.model.ShareRoomRequest
import com.welremex.shdr_sdk.service.model.SpeechContentRequest
import com.welremex.shdr_sdk.service.model.StepItem
import com.welremex.shdr_sdk.service.model.DocShowConfig
import com.welremex.shdr_sdk.service.model.ElectronicSignConfig
import com.welremex.shdr_sdk.service.model.ElectronicSignInfo
import com.welremex.shdr_sdk.service.model.ForceReadConfig
import com.welremex.shdr_sdk.service.model.SignedDocs
import com.google.gson.Gson
import com.welremex.shdr_sdk.service.model.StepSpeechContent
import com.welremex.shdr_sdk.service.model.UploadInfoRequest
import com.welremex.shdr_sdk.service.model.RecordResult
import com.welremex.shdr_sdk.service.model.UploadAICheck
import com.welremex.shdr_sdk.service.model.UploadPicture
import com.welremex.shdr_sdk.service.model.UploadVideo
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.welremex.shdr_sdk.service.model.UploadInfoResponse
import com.welremex.shdr_sdk.service.model.UploadNotifyRequest
import com.welremex.shdr_sdk.service.model.UserLocationRequest
import com.welremex.shdr_sdk.utils.CHECKTYPE
import com.welremex.shdr_sdk.utils.COMMAND
import com.welremex.shdr_sdk.utils.LocationUtils
import com.welremex.shdr_sdk.utils.launchCommonPool
import com.welremex.shdr_sdk.utils.withContextUI
import kotlinx.coroutines.Job
import com.welremex.shdr_sdk.detail.RoleEntity
import com.welremex.shdr_sdk.record.ui.IDMaskView
import com.welremex.shdr_sdk.rtc.contract.IMeetingPresenter
import com.welremex.shdr_sdk.rtc.contract.IMeetingView
import com.welremex.shdr_sdk.rtc.contract.MeetingPresenter
import com.welremex.shdr_sdk.rtc.message.ControlMessageBody
import com.welremex.shdr_sdk.rtc.message.MessageManager
import com.welremex.shdr_sdk.rtc.model.entity.MemberEntity
import com.welremex.shdr_sdk.rtc.model.meeting.TRTCMeeting
import com.welremex.shdr_sdk.rtc.model.tx.TXTRTCMeeting
import com.welremex.shdr_sdk.rtc.record.SpeechRecognitionRunnable
import com.welremex.shdr_sdk.rtc.message.SpeechRecogMessageBody
import com.welremex.shdr_sdk.rtc.ui.SpeechRecognitionView
import com.welremex.shdr_sdk.record.task.SpeechRecognitionTask
import com.welremex.shdr_sdk.record.websocket.SimpleListener
import com.welremex.shdr_sdk.service.WSManager
import com.welremex.shdr_sdk.service.model.Answerer
import com.welremex.shdr_sdk.service.model.SpeechRecogInit
import com.welremex.shdr_sdk.service.model.SpeechRecogInitContent
import com.welremex.shdr_sdk.utils.MappingUtils
import com.welremex.shdr_sdk.rtc.share.WeChatManager
import com.welremex.shdr_sdk.rtc.ui.MeetingMemberLayout
import com.welremex.shdr_sdk.rtc.ui.MeetingVideoView
import com.welremex.shdr_sdk.rtc.ui.RemoteSignView
import com.welremex.shdr_sdk.service.model.MeetingVerifyRecordStartRequest
import com.welremex.shdr_sdk.service.model.ShareRoomResponse
import com.welremex.shdr_sdk.service.model.SpeechRecogResponse
import com.welremex.shdr_sdk.service.model.SubmitMessageResponse
import com.welremex.shdr_sdk.service.model.UserGeo
import com.welremex.shdr_sdk.service.response.Response
import com.welremex.shdr_sdk.upload.putArchive
import com.welremex.shdr_sdk.utils.Configs
import com.welremex.shdr_sdk.utils.FileUtils
import com.welremex.shdr_sdk.utils.MessageType
import com.welremex.shdr_sdk.utils.SPUtils
import com.welremex.shdr_sdk.utils.StringUtils
import com.welremex.shdr_sdk.utils.VideoUtils
import com.welremex.shdr_sdk.utils.launchUI
import com.welremex.shdr_sdk.utils.withContextCommonPool

/**
 * 远程(视频会议)双录页面: the remote twin of RecordActivity. Started only after TRTCMeeting.login
 * returned 0; every extra has a default.
 */
class MeetingActivity : BaseMVPActivity<IMeetingView, IMeetingPresenter>(), IMeetingView,
    MeetingMemberLayout.ActionListener, TRTCMeeting.Delegate, IMediaData, RemoteSignView.OnElectronicSignListener, AITask.CallBack {

    /**
     * msgId lives in the companion, so every instance and RemoteSignView share one value.
     */
    companion object {
        /**
         * Id of the last room message received; RemoteSignView polls from it.
         */
        var msgId: Int = 0

        /**
         * Tags the screen-capture consent request so that onActivityResult can pick out its
         * answer.
         */
        private const val REQUEST_CODE = 256
    }

    /**
     * Folder the screen recording writes to; video.mp4 inside it is timed, listed and handed to
     * the upload.
     */
    internal var dirPath: String = ""
    private var policyNumList = arrayListOf<String>()
    private var idList: ArrayList<RoleEntity>? = null
    private var roomId = 0
    private var userId = ""
    /**
     * Passed to MeetingMemberLayout for each customer who joins.
     */
    private var customerSlide = false
    private var recordType = ""
    /**
     * "trial" makes stopRecording report a trial run instead of filing the recording.
     */
    private var from = "default"
    private var speechSpeed = 1
    private var applicantName = ""
    private var applicantGender = 0
    private var docShowConfig: DocShowConfig? = null
    private var forceReadConfig: ForceReadConfig? = null
    /**
     * Returned by init and passed to each RemoteSignView.
     */
    private var recordingNo = ""
    /**
     * The customer who was given slide control; once set, every later document step allows
     * customer sliding at once, and a later grant overwrites it.
     */
    private var slideUserId: String? = null
    private var stepItems = arrayListOf<StepItem>()
    /**
     * Stays at -1 before recording. submitSpeechContentSucc sets it to 0, and each Next or
     * document result adds one until it reaches stepItems.size, which ends the recording.
     */
    private var currentStep = -1
    /**
     * The check type of the current step's first postCheck, or NO_CHECK when the step has none.
     */
    private var currentCheckType = 0
    /**
     * Server time from init, or empty; sent as the record time in every notify.
     */
    private var recordStartTime = ""
    private var contNo = ""
    /**
     * The single ID or speech task that is running, stopped by stopTask; in-camera tasks are not
     * kept here.
     */
    private var currentTask: AITask? = null
    internal var rxTimer: Job = Job()

    /**
     * Holds one list per step; saveFinishedRecord and the pre-check read only the first
     * PreviewResult of each list.
     */
    internal val results = arrayListOf<ArrayList<com.welremex.shdr_sdk.record.model.PreviewResult>>()
    /**
     * Set by any failed step; decides at the end between uploading and returning to the main
     * screen.
     */
    internal var isHasFailPass = false
    internal var recordingAI = tpdr_ai.getInstance() //实例AI核心类
    internal var remoteSignView: RemoteSignView? = null
    internal var idRecognitionView: IDMaskView? = null
    internal val mainHandler = Handler(Looper.getMainLooper())
    internal var inCameraHintText = ""
    internal var sameFrameReason = ""

    /**
     * 当前在屏的人员
     */
    internal val onScreenPersons = arrayListOf<Int>()

    /**
     * Lazy, so the shared instance is fetched with this activity only when onCreate first uses it.
     */
    private val meeting by lazy { TRTCMeeting.sharedInstance(this) }
    private val memberLayout by lazy { findViewById<MeetingMemberLayout>(R.id.ll_meeting_member) }

    override fun createPresenter(): IMeetingPresenter = MeetingPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_meeting_activity_tpsl)
        policyNumList = intent.getStringArrayListExtra("policy_num_list") ?: arrayListOf()
        dirPath = intent.getStringExtra("dir_path") ?: ""
        // May stay null; startRemoteSign then finds no applicant and sends empty name and ID.
        idList = intent.getParcelableArrayListExtra("id_num")
        roomId = intent.getIntExtra("roomId", 0)
        userId = intent.getStringExtra("userId") ?: ""
        customerSlide = intent.getBooleanExtra("customer_slide", false)
        recordType = intent.getStringExtra("record_type") ?: ""
        from = intent.getStringExtra("from") ?: "default"
        speechSpeed = intent.getIntExtra("KEY_SPEECH_SPEED", 1)
        applicantName = intent.getStringExtra("applicant_name") ?: ""
        applicantGender = intent.getIntExtra("applicant_gender", 0)
        // Gson returns null for a null JSON string, so a missing extra leaves the config null.
        docShowConfig = Gson().fromJson(intent.getStringExtra("docShow_config"), DocShowConfig::class.java)
        forceReadConfig = Gson().fromJson(intent.getStringExtra("force_read_config"), ForceReadConfig::class.java)

        // Initialised with this user and room before any message request is built.
        MessageManager.instance.init(userId, roomId)
        memberLayout.setActionListener(this)
        meeting.setDelegate(this)
        // A non-zero code shows the message and closes the screen before the camera starts.
        meeting.enterMeeting(roomId) { code, msg ->
            if (code != 0) {
                showMessage(msg)
                finish()
                return@enterMeeting
            }
            // The agent's own view goes in at index 0, ahead of any customer.
            val selfView = MeetingVideoView(this).apply { setSelfView(true) }
            meeting.startCameraPreview(true, selfView)
            meeting.startMicrophone()
            memberLayout.addMember(MemberEntity(userId, userId, false, false, selfView), 0, false, false)
            selfView.refreshParent()
            // Without a location fix, init is requested without coordinates.
            val location = LocationUtils.getLocation(applicationContext)
            if (location == null) presenter.init(policyNumList)
            else presenter.init(policyNumList, UserLocationRequest(location.latitude, location.longitude, roomId))
        }
        findViewById<TextView>(R.id.tv_next_step_tpsl).setOnClickListener { onNextStep() }
        // launchUI is needed because returnToMainActivity is a suspend function.
        findViewById<View>(R.id.iv_close_tpsl).setOnClickListener { launchUI { returnToMainActivity() } }
    }

    override fun onDestroy() {
        // Pending hint and skip-button runnables are dropped first, so none of them touch views
        // after teardown.
        mainHandler.removeCallbacksAndMessages(null)
        stopTask()
        endSpeechRecognition(true)
        remoteSignView?.cancelAll()
        MeetingRecordManager.getInstance().stopRecording()
        // The delegate is cleared before leaving, so no room event reaches this activity while it
        // leaves.
        meeting.setDelegate(null)
        meeting.leaveMeeting { _, _ -> }
        super.onDestroy()
    }

    override fun onUserEnterRoom(userId: String) {
        val view = MeetingVideoView(this)
        meeting.startRemoteView(userId, view)
        // The first customer opens the right-hand column (1), the next joins it (2).
        memberLayout.addMember(MemberEntity(userId, userId, false, false, view), if (remoteUsers.isEmpty()) 1 else 2, true, customerSlide)
        // Added after addMember, so the slot chosen above counts only the customers who joined
        // earlier.
        remoteUsers.add(userId)
        view.refreshParent()
        // Each join asks for the new member's location and reruns the identity check; the latest
        // result replaces identityChecks.
        presenter.getUserGeo(roomId, userId)
        presenter.verifyIdentityCheck(roomId)
    }

    override fun onUserLeaveRoom(userId: String) {
        meeting.stopRemoteView(userId)
        memberLayout.removeMember(userId)
        remoteUsers.remove(userId)
    }

    private val remoteUsers = arrayListOf<String>()

    override fun onDeleteMember(userId: String) {
        // The member is removed only after the kick message succeeds, in submitKickMessageSucc.
        presenter.submitKickMessage(MessageManager.instance.createMessageRequest(ControlMessageBody(COMMAND.KICK_OUT, userId), MessageType.CONTROL), userId)
    }

    override fun onTransferAuthority(userId: String) {
        presenter.submitCustomerSlideMessage(MessageManager.instance.createMessageRequest(ControlMessageBody(COMMAND.SLIDE_AUTHORIZE, userId), MessageType.CONTROL), userId)
    }

    override fun submitKickMessageSucc(response: SubmitMessageResponse, userId: String) {
        // Reuses the leave handler, so the view, the remote stream and remoteUsers are cleared
        // just as for a normal leave.
        onUserLeaveRoom(userId)
    }

    override fun submitKickMessageFail(message: String) = showMessage(message)

    override fun submitCustomerSlideMessageSucc(response: SubmitMessageResponse, userId: String) {
        // Only one slideUserId is held; an open document view allows sliding at once, and later
        // ones allow it in startRemoteSign.
        memberLayout.showTransferAuthorityIndicator(true, userId)
        slideUserId = userId
        remoteSignView?.allowCustomerSlide()
    }

    override fun submitCustomerSlideMessageFail(message: String, userId: String) = showMessage(message)

    override fun getUserGeoSucc(geoList: ArrayList<UserGeo>) {
        geoList.forEach { memberLayout.setUserGeo(it.userId, it.locationName) }
    }

    override fun getUserGeoFail(message: String) = showMessage(message)

    override fun initFail(message: String) = showMessage(message)

    override fun shareRoomSucc(response: ShareRoomResponse) {
        // Runs in a coroutine because the share first waits for a thumbnail.
        launchUI { shareMiniProgramRoom(response) }
    }

    override fun shareRoomFail(message: String) = showMessage(message)

    override fun verifyIdentityCheckFail(message: String) = showMessage(message)

    override fun verifyRecordStartFail(message: String) = showMessage(message)

    override fun submitMessageFail(message: String) = showMessage(message)

    override fun recordFinishNotifyFail(message: String) = showMessage(message)

    override fun savePreResultSucc(contNo: String) {}

    override fun savePreResultFail(message: String) = showMessage(message)

    override fun onPolicySignSuccess() {}

    override fun onPolicySignFail(message: String) = showMessage(message)

    override fun trialFinishNotifySucc() {
        // CLEAR_TOP brings an existing TrialActivity forward and closes the activities above it.
        startActivity(Intent(this, TrialActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
    }

    override fun trialFinishNotifyFail(message: String) = showMessage(message)

    override fun uploadNotifyFail(message: String) = showMessage(message)

    /**
     * runOnUiThread lets this be called from the OSS completion callback in uploadNotifySucc.
     */
    override fun onUploadVideoFail(message: String) = runOnUiThread { showMessage(message) }

    override fun initSucc(recordSteps: RecordSteps, serverTime: String?) {
        // Only the first postCheck of each step is used later; stepItems here is the list that
        // startSteps walks.
        stepItems = recordSteps.steps
        recordingNo = recordSteps.recordingNo
        recordStartTime = serverTime ?: ""
        // The hint shown when too few people are on camera.
        inCameraHintText = StringUtils.generateInCameraHintText(recordSteps.aiCheck.personsOnScreen)
        onScreenPersons.add(recordSteps.aiCheck.personsOnScreen.size)
        // The engine loads on the pool; the first page follows on the UI thread.
        launchCommonPool {
            // The engine loads on the common pool with facePadding and iouThresh both set to 0.4,
            // then the check returns to the UI thread.
            recordingAI.init(TPDoubleRecordingConfig().apply { facePadding = 0.4; iouThresh = 0.4 }, this@MeetingActivity)
            withContextUI { checkAiInitialized() }
        }
    }

    override fun initSucc(recordSteps: RecordSteps, serverTime: String?, userGeo: UserGeo) {
        // The location returned with init is shown before the shared init path runs.
        memberLayout.setUserGeo(userGeo.userId, userGeo.locationName)
        initSucc(recordSteps, serverTime)
    }

    // 显示或隐藏下一步
    internal fun showNextStep(show: Boolean) {
        findViewById<TextView>(R.id.tv_next_step_tpsl).bringToFrontWithVisibility(show)
    }

    // 首页: 邀请客户与开始录制
    internal fun initFirstPage() {
        findViewById<TextView>(R.id.tv_invite_meeting_tpsl).apply {
            visibility = View.VISIBLE
            setOnClickListener {
                // The policy numbers are joined into one string by policyNum2Str.
                presenter.shareRoom(ShareRoomRequest(StringUtils.policyNum2Str(policyNumList), recordType, roomId, Configs.source))
            }
        }
        findViewById<View>(R.id.ll_start_record_tpsl).apply {
            visibility = View.VISIBLE
            setOnClickListener {
                // The start button hides at once so it cannot be tapped twice; each failure path
                // below shows it again.
                it.visibility = View.GONE
                // The 3000 ms countdown ends in prepareStartRecord, which asks the server whether
                // recording may start.
                PrepareCountDownTimer(this@MeetingActivity, 3000L).start()
            }
        }
    }

    override fun verifyRecordStartSucc(response: MeetingVerifyRecordStartResponse) {
        // A refused start shows the button again, with the server's reason or a fixed text.
        if (!response.recordable) {
            findViewById<View>(R.id.ll_start_record_tpsl).visibility = View.VISIBLE
            showMessage(response.reason ?: "开始录制失败")
            return
        }
        val projectionManager = getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        // Asks the user for screen-capture consent; the answer comes back in onActivityResult with
        // REQUEST_CODE.
        startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code is left to the base class.
        if (requestCode != REQUEST_CODE) return
        // A refused consent puts the start button back so the agent can try again.
        if (resultCode != Activity.RESULT_OK || data == null) {
            findViewById<View>(R.id.ll_start_record_tpsl).visibility = View.VISIBLE
            showMessage("未获得录屏授权")
            return
        }
        // Screen recording starts first; then the invite button hides, customers get the START
        // control, and the step scripts go to the server.
        ScreenRecorder.startActionRemote(this, resultCode, data, dirPath, resources.displayMetrics.densityDpi, policyNumList)
        findViewById<View>(R.id.tv_invite_meeting_tpsl).visibility = View.GONE
        presenter.submitMessage(MessageManager.instance.createMessageRequest(ControlMessageBody(COMMAND.START), MessageType.CONTROL), false)
        // Every step's script, TTS text and read flag go up in one request with the speech speed,
        // and its success starts step 0.
        presenter.submitSpeechContent(SpeechContentRequest(StringUtils.policyNum2Str(policyNumList), recordType, roomId,
            stepItems.mapTo(arrayListOf()) { StepSpeechContent(it.isRead, it.stepID, it.stepName, it.talkContent, it.talkTTS) }, speechSpeed))
    }

    override fun submitSpeechContentSucc() {
        currentStep = 0
        startSteps()
    }

    override fun submitSpeechContentFail(message: String) {
        findViewById<View>(R.id.ll_start_record_tpsl).visibility = View.VISIBLE
        showMessage(message)
    }

    // 当前步骤: 话术上屏并推送给客户
    private fun startSteps() {
        // Passing the last step ends the recording; with 4 steps, currentStep 4 stops.
        if (currentStep >= stepItems.size) {
            stopRecording()
            return
        }
        val item = stepItems[currentStep]
        // Example: step index 1 of 4 shows "2/4" in both the counter and the title.
        val progress = "${currentStep + 1}/${stepItems.size}"
        findViewById<View>(R.id.rl_speech_tpsl).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_step_num_tpsl).text = progress
        findViewById<TextView>(R.id.tv_speech_title_tpsl).text = "${item.stepName} ($progress)"
        findViewById<TextView>(R.id.tv_speech_content_tpsl).text = item.talkContent + item.question
        // A step without postChecks counts as NO_CHECK, so none of the checks in submitMessageSucc
        // start.
        currentCheckType = item.postCheck.firstOrNull()?.checkType ?: CHECKTYPE.NO_CHECK
        startInCameraTask()
        // The document view opens only for steps that have docShow and only when docShowConfig is
        // on.
        if (item.docShow != null && docShowConfig?.on == true) startRemoteSign(item, progress)
        // The step message goes to customers, and its success continues in submitMessageSucc.
        presenter.submitMessage(MessageManager.instance.createMessageRequest(
            SpeechMessageBody(item.stepID, item.stepName, item.stepType(), false, progress, item.isRead), MessageType.TALK), false)
    }

    override fun submitMessageSucc(subResponse: Response<SubmitMessageResponse>) {
        // Only the reply to a TALK message for a valid step goes on, so the START control is
        // filtered out; a step with an open document view skips the checks below.
        if (subResponse.data?.msgType != MessageType.TALK || currentStep !in stepItems.indices || remoteSignView != null) return
        val item = stepItems[currentStep]
        // 人脸比对: 告知客户端需要出镜的角色
        if (currentCheckType == CHECKTYPE.FACE) item.postCheck[0].faceV?.persons?.forEach {
            // One role message is sent for each person that the face check names.
            presenter.submitSendRoleMessage(MessageManager.instance.createMessageRequest(SendDistinguishRoleMessageBody1(item.stepID, it.role), MessageType.CR))
        }
        // 证件步骤: 放大客户画面并显示证件框
        if (currentCheckType == CHECKTYPE.ID && remoteUsers.isNotEmpty()) {
            // Inserted at child index 1, so it draws above the root's first child and below the
            // later ones.
            idRecognitionView = IDMaskView(this, item.postCheck[0].screenTips)
            // Only the first customer who joined is shown enlarged for the ID check.
            memberLayout.showOnlyMember(remoteUsers.first())
            findViewById<RelativeLayout>(R.id.rl_root_tpsl).addView(idRecognitionView, 1)
            startIDRecognition(item)
        }
        if (currentCheckType == CHECKTYPE.SPEECH) startSpeechRecognition(item)
        // Next appears once the step message is delivered, whichever checks started.
        showNextStep(true)
    }

    // 证件识别: 客户画面放大后, 在取景区 (as RecordActivity.startIDRecognition) 中找证件
    private fun startIDRecognition(item: StepItem) {
        // Any earlier task is stopped so that only one ID or speech task runs.
        stopTask()
        val width = getImageWidth()
        val height = getImageHeight()
        // The frame is half the layout's height tall and 1.6 times that wide, centred. Example: a
        // 1920×1080 layout gives a 864×540 frame from (528, 270) to (1392, 810).
        val rect = Rect((width - (height / 2 * 1.6).toInt()) / 2, height / 4,
            (width - (height / 2 * 1.6).toInt()) / 2 + (height / 2 * 1.6).toInt(), height / 4 + height / 2)
        // Pictures from the task go to tmpPicture under the app's external files folder.
        currentTask = IDRecognitionTask(this, this, recordingAI, item, rect, 0, 0, "${getExternalFilesDir("")}/tmpPicture",
            false, false, this, ImageView(this)).apply { callBack(this@MeetingActivity); start() }
    }

    /**
     * Created in onTaskStart for speech steps and removed by endSpeechRecognition(true).
     */
    private var speechRecognitionView: SpeechRecognitionView? = null

    // 语音识别 (as RecordActivity's, over the same task and socket): the socket asks the answerer; once it says
    // "speak", the meeting's far end and microphone stream to it; its verdict goes to the customer as an "sr" message
    private fun startSpeechRecognition(item: StepItem) {
        stopTask()
        val check = item.postCheck[0]
        // This step's listener handles the socket events below.
        WSManager.getInstance().setListener(object : SimpleListener() {
            override fun onConnected() {
                // On each connection it sends the answerer's identity, the expected answer and the
                // audio format, pcm at 16000.
                val a = check.vaR!!.answerer
                WSManager.getInstance().send(Gson().toJson(SpeechRecogInit(1, SpeechRecogInitContent(Answerer(a.role, a.name,
                    MappingUtils.mapGender(a.gender), a.birthday, a.idType, a.idNo), check.vaR.expectedAnswer, "pcm", 16000))))
            }

            override fun <T> onMessage(message: String?, data: T) {
                // Messages that arrive after the speech task has ended are ignored.
                val task = currentTask as? SpeechRecognitionTask ?: return
                val response = Gson().fromJson<Response<SpeechRecogResponse>>(message ?: return, SpeechRecogResponseType().type)
                // Unsuccessful or empty replies are dropped.
                val reply = response.data?.takeIf { response.isSuccess } ?: return
                // Type 1 starts the audio runnable on a new thread only when none is running, so
                // repeated type-1 replies start only one.
                if (reply.type == 1 && TXTRTCMeeting.getInstance().speechRecognition == null) {
                    TXTRTCMeeting.getInstance().speechRecognition = SpeechRecognitionRunnable().also { Thread(it).start() }
                } else if (reply.type == 2 && !task.recognitionSucc()) {
                    val text = reply.result?.voiceText ?: ""
                    speechRecognitionView?.setRecognitionResult(text)
                    // Every verdict, pass or fail, goes to customers as a SPEECH message.
                    presenter.submitSpeechRecogMessage(MessageManager.instance.createMessageRequest(
                        SpeechRecogMessageBody(item.stepID, check.screenTips, reply.success, text), MessageType.SPEECH))
                    if (reply.success) task.recognizeSucc()
                }
            }
        })
        // The task's callbacks come back to this activity; onTaskStart adds the speech panel.
        currentTask = SpeechRecognitionTask(this, item, 0, 0).apply { callBack(this@MeetingActivity); start() }
    }

    // 语音识别结束: 停止送音频; at the step's end the panel goes too
    private fun endSpeechRecognition(removeView: Boolean) {
        // exit follows the stop to end the runnable, and clearing the field lets the next type-1
        // reply start a new one.
        TXTRTCMeeting.getInstance().speechRecognition?.apply { stopSpeechRecognition(); exit() }
        TXTRTCMeeting.getInstance().speechRecognition = null
        speechRecognitionView?.stopAnim()
        // false keeps the panel on screen with the result until Next.
        if (!removeView) return
        findViewById<RelativeLayout>(R.id.rl_root_tpsl).removeView(speechRecognitionView)
        speechRecognitionView = null
    }

    // 证件已识别: 收起证件框, 下一步记为通过 (else Next finds the frame up and onNoCheckedId fails the step)
    override fun onRecognitionSucc() {
        if (currentCheckType == CHECKTYPE.SPEECH) {
            currentTask = null   // passed: Next ends the step without stopping (failing) the task
            // The audio stops but the panel stays; Next removes it.
            return endSpeechRecognition(false)
        }
        findViewById<RelativeLayout>(R.id.rl_root_tpsl).removeView(idRecognitionView)
        idRecognitionView = null
        memberLayout.showFullMember()
    }

    // the speech step's result (the task reports a pass, or a failure when it is stopped unanswered)
    override fun onRecognitionResult(result: com.welremex.shdr_sdk.record.model.PreviewResult) {
        // Ignored outside speech steps.
        if (currentCheckType != CHECKTYPE.SPEECH) return
        results.add(arrayListOf(result))
        // One failed speech result marks the whole recording as failed.
        if (!result.isPass) isHasFailPass = true
    }

    override fun onTaskStart() {
        if (currentCheckType != CHECKTYPE.SPEECH) return
        // The panel shows the step's screen tips and sits at the bottom centre of the root.
        speechRecognitionView = SpeechRecognitionView(this).apply { setSpeechHint(stepItems[currentStep].postCheck[0].screenTips) }
        findViewById<RelativeLayout>(R.id.rl_root_tpsl).addView(speechRecognitionView, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT).apply { addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); addRule(RelativeLayout.CENTER_HORIZONTAL) })
        speechRecognitionView?.startAnim()
    }

    override fun onCountDown() {}

    override fun onReTryIdViewRecognition() {}

    override fun onTaskFinished() {}

    override fun onFaceRecognitionResult(success: Boolean, desc: String) {}

    private fun onNextStep() {
        // Next hides at once and comes back only when the next step's message succeeds.
        showNextStep(false)
        // Taps before the first step or after the last do nothing.
        if (currentStep !in stepItems.indices) return
        // A speech task that already passed was cleared in onRecognitionSucc, so this stops only
        // an unfinished task.
        stopTask()
        endSpeechRecognition(true)
        launchUI {
            // A frame still on screen means no ID was found: the step is failed and the frame is
            // removed.
            if (idRecognitionView != null) {
                releaseNextStepViews()
                idRecognitionView = null
            } else if (currentCheckType != CHECKTYPE.SPEECH) {
                val item = stepItems[currentStep]
                results.add(arrayListOf(com.welremex.shdr_sdk.record.model.PreviewResult(item.stepID, item.stepName, 0, null, false, true)))
            }
            // The step advances inside the coroutine, after its result has been stored.
            currentStep++
            startSteps()
        }
    }

    // 文档步骤: 客户远程阅读文档, 进度经消息同步; 持有滑动权限的客户翻阅时本端跟随
    private fun startRemoteSign(item: StepItem, progress: String) {
        // The applicant is the first idList entry with role 2; without one, name and ID go as
        // empty strings.
        val applicant = idList?.firstOrNull { it.role == 2 }
        remoteSignView = RemoteSignView(this, recordingNo, item,
            ElectronicSignInfo(progress, StringUtils.policyNum2Str(policyNumList, ","), recordType, applicantName, applicantGender),
            ElectronicSignConfig(docShowConfig?.signOnShow?.rtc, forceReadConfig), roomId, userId, "0", "0",
            applicant?.name ?: "", applicant?.idNo ?: "").apply { setOnElectronicSignListener(this@MeetingActivity) }
        // Fills the root, so the document covers the meeting while it is read.
        findViewById<RelativeLayout>(R.id.rl_root_tpsl).addView(remoteSignView,
            RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
        // A customer who already has slide control can slide this document at once.
        if (slideUserId != null) remoteSignView?.allowCustomerSlide()
    }

    private fun showElectronicNextStep(show: Boolean) {
        findViewById<View>(R.id.tv_electronic_next_step_tpsl).apply {
            bringToFrontWithVisibility(show)
            // A new listener is set each time; a click sets the failure reason and opens the skip
            // dialog.
            setOnClickListener(ElectronicNextStepClickListener(this@MeetingActivity))
        }
        findViewById<View>(R.id.ll_electronic_next_step_hint_tpsl).bringToFrontWithVisibility(show)
    }

    /**
     * Posted 30 s after a scan and removed when signing or the document ends.
     */
    private val electronicNextStepRunnable = Runnable { showElectronicNextStep(true) }

    override fun onNext(success: Boolean, needDocSign: Boolean, failReason: String?, signedDocs: ArrayList<SignedDocs>?, isSigning: Boolean) {
        // The document result ends the step by itself, without waiting for Next.
        mainHandler.removeCallbacks(electronicNextStepRunnable)
        showElectronicNextStep(false)
        findViewById<RelativeLayout>(R.id.rl_root_tpsl).removeView(remoteSignView)
        remoteSignView = null
        // Records the document outcome, with any signed documents, for the current step.
        val item = stepItems[currentStep]
        results.add(arrayListOf(com.welremex.shdr_sdk.record.model.PreviewResult(item.stepID, item.stepName, 0, null, true, success,
            failReason, docSignResult = success, docSignNeed = needDocSign, docSignedList = signedDocs)))
        // A failed document marks the whole recording as failed.
        if (!success) isHasFailPass = true
        // Any running task stops before the next step starts.
        stopTask()
        currentStep++
        startSteps()
    }

    override fun onClose() {
        remoteSignView?.showSkipDialog()
    }

    // 客户已扫码签署: 30 秒后允许跳过
    override fun onQRCodeScanned(bitmap: Bitmap, showNextStep: Boolean) {
        // Example: a scan at t = 0 shows the skip button at t = 30 s, unless onSigned or onNext
        // removes it first.
        if (showNextStep) mainHandler.postDelayed(electronicNextStepRunnable, 30 * 1000L)
    }

    override fun onSigned() {
        mainHandler.removeCallbacks(electronicNextStepRunnable)
        showElectronicNextStep(false)
    }

    // 全部步骤结束: 通知客户端, 停止录屏, 通知服务端
    private fun stopRecording() {
        // Customers get FINISH before local screen recording stops.
        presenter.submitFinishMessage(MessageManager.instance.createMessageRequest(ControlMessageBody(COMMAND.FINISH), MessageType.CONTROL))
        MeetingRecordManager.getInstance().stopRecording()
        // A trial meeting (opened from the trial list) is only reported as run; nothing is filed for upload.
        if (from == "trial") {
            presenter.trialFinishNotify(TrialNotifyRequest(Configs.agentInfo.orgCode, Configs.agentInfo.agentCode,
                Configs.agentInfo.name, StringUtils.policyNum2Str(policyNumList), recordStartTime))
            return
        }
        // The notify's success continues in recordFinishNotifySucc with the contract number.
        presenter.recordFinishNotify(RecordNotifyRequest(Configs.source, StringUtils.policyNum2Str(policyNumList), "24002",
            recordStartTime, "3.2.0", Configs.deviceId, "full"))
    }

    override fun recordFinishNotifySucc(contNo: String) {
        // Stored for the local listing, the record and the upload that follow.
        this.contNo = contNo
        // 预审结果: "N" with the failed steps' reasons, as RecordActivity saves it
        val failed = results.filter { !it[0].isPass }
        // Example: steps failing with reasons "A" and null give "A" and "N"; with no failures the
        // reasons are empty and the flag is "Y".
        presenter.savePreCheck(SavePreResultRequest(failed.mapNotNull { it[0].failReason }.joinToString(","),
            StringUtils.policyNum2Str(policyNumList), contNo, if (failed.isEmpty()) "Y" else "N"))
        // 录制结果, kept for the recording's upload as RecordActivity keeps it
        SPUtils.savePreviewResult(this, contNo, Gson().toJson(createRecordResult("${getExternalFilesDir("")}/$contNo.zip")))
        // The local listing and the choice between upload and return run in a coroutine.
        launchUI { saveFinishedRecord("$dirPath/video.mp4", contNo) }
    }

    // 证件步骤未识别到证件
    internal fun onNoCheckedId() {
        // Ignored when no step is current.
        val item = stepItems.getOrNull(currentStep) ?: return
        results.add(arrayListOf(com.welremex.shdr_sdk.record.model.PreviewResult(item.stepID, item.stepName, 0, null, false, false, "未识别到证件")))
        isHasFailPass = true
    }

    internal fun stopTask() {
        currentTask?.stop()
        currentTask = null
    }

    // 同框检测, 画面取自屏幕上的成员画面
    internal fun startInCameraTask() {
        // The expected count is the first onScreenPersons entry, added by initSucc; zero or an
        // empty list skips the check.
        val checkNum = onScreenPersons.firstOrNull() ?: 0
        if (checkNum == 0) return
        // The local InCameraTask is passed as the callback that receives each count.
        com.welremex.shdr_sdk.record.task.InCameraTask(this, this, recordingAI, true, InCameraTask(checkNum, this)).start()
    }

    /**
     * Returns an empty array; the bitmap below carries the picture.
     */
    override fun getImageData(): ByteArray = ByteArray(0)

    /**
     * Draws the member layout into a new ARGB bitmap; a layout not yet measured, with zero size,
     * gives null.
     */
    override fun getImageDataBitmap(): Bitmap? = memberLayout.takeIf { it.width > 0 && it.height > 0 }?.let {
        Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888).apply { it.draw(android.graphics.Canvas(this)) }
    }

    /**
     * The image size is the member layout's size, which startIDRecognition uses to place the ID
     * frame.
     */
    override fun getImageWidth(): Int = memberLayout.width

    override fun getImageHeight(): Int = memberLayout.height

    internal fun uploadNotify() {
        // The zip is named after the contract number and sits in the external files folder.
        val zipPath = "${getExternalFilesDir("")}/$contNo.zip"
        presenter.uploadNotify(
            UploadNotifyRequest(source = Configs.source, contNo = contNo, comCode = "24002", recordDateTime = recordStartTime,
                versionNum = "3.2.0", deviceId = Configs.deviceId),
            UploadInfoRequest(bucketName = Configs.uploadBucketName, fileName = "$contNo.zip", contNo = contNo,
                eqInfor = "Android", versionNum = "3.2.0", comCode = "24002"),
            dirPath, zipPath)
    }

    // 上传压缩包到OSS (as RecordActivity.initOssService), then recordCommitment names the stored object
    override fun uploadNotifySucc(uploadInfo: UploadInfoResponse?) {
        hideLoading()
        // A null upload info ends here with nothing uploaded.
        val info = uploadInfo ?: return
        putArchive(this, info, "${getExternalFilesDir("")}/$contNo.zip", object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            // On success, the server is told the stored object key, prefixed with /, as the
            // archive url.
            override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) =
                presenter.uploadSuccNotify(createRecordResult("/${request.objectKey}"))

            override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) =
                onUploadVideoFail(clientException?.message ?: serviceException?.message ?: "上传失败")
        })
    }

    // 录制结果 (the fields of RecordActivity.createRecordResult that the meeting holds)
    private fun createRecordResult(zipUrl: String): RecordResult {
        // For each result, a stepEndTime of 0 gives 0; otherwise the end minus the start, so 1000
        // to 4000 gives 3000. Shown results get S with 通过 or L with the failure reason; hidden
        // ones get nulls.
        val pictures = results.map { group -> ArrayList(group.map {
            UploadPicture(null, it.stepName, null, it.stepID, "ScreenShoot", if (it.stepEndTime == 0) 0 else it.stepEndTime - it.timeStamp,
                if (it.showPreviewResult) (if (it.isPass) "S" else "L") else null, if (it.showPreviewResult) (if (it.isPass) "通过" else it.failReason) else null,
                it.timeStamp, it.stepEndTime, it.speechFinishTime, it.speechFinishTime, it.docSignResult, it.docSignNeed, it.docSignFailReason)
        }) }
        // Signed documents come from the first result of each step; if there are none, the record
        // gets null.
        val docs = results.flatMap { it.firstOrNull()?.docSignedList ?: emptyList() }
        // The video duration of video.mp4 is divided by 1000 before the conversion, so 65400 gives
        // 65.
        return RecordResult(Configs.source, contNo, "24002", "", null,
            UploadVideo(contNo, recordStartTime, (VideoUtils.getVideoDuration("$dirPath/video.mp4") / 1000).toInt(), "video", "mp4", "D", ""),
            arrayListOf(), ArrayList(pictures.flatten()), ArrayList(pictures), zipUrl, "3.2.0", "", "Android",
            UploadAICheck(onScreenPersons, null, null), identityChecks, null, if (docs.isEmpty()) null else ArrayList(docs), false, docShowConfig?.on == true)
    }

    override fun onUploadVideoSuccess() {
        // runOnUiThread and then launchUI, because returnToMainActivity is a suspend function.
        runOnUiThread { launchUI { returnToMainActivity() } }
    }

    // 客户核身结果, 随录制结果上传
    internal var identityChecks = arrayListOf<IdentityVerificationItem>()

    override fun verifyIdentityCheckSucc(result: ArrayList<IdentityVerificationItem>) {
        // Each identity check result replaces the previous list.
        identityChecks = result
    }

    // 倒计时结束后的开始录制校验 (analog of RecordActivity.verifyRecordStart)
    internal fun prepareStartRecord() {
        presenter.verifyRecordStart(MeetingVerifyRecordStartRequest(Configs.agentInfo.agentCode, Configs.source,
            StringUtils.policyNum2Str(policyNumList), "full", roomId, null))
    }

    /**
     * description ${检查录音初始化结果}
     */
    private suspend fun checkAiInitialized() {
        // Only an initialized recorder moves on; otherwise a data-abnormal message shows.
        if (recordingAI.isInitialized()) {
            // Next stays hidden on the first page; it is shown again only once a step message
            // succeeds.
            showNextStep(false)
            initFirstPage()
        } else {
            showMessage(resources.getString(R.string.data_abnormal_tpsl))
        }
    }

    /**
     * description ${下一步时移除证件识别视图并停止相关任务}
     */
    private suspend fun releaseNextStepViews() {
        // Records the step as failed with 未识别到证件 before the frame is removed.
        onNoCheckedId()
        findViewById<MeetingMemberLayout>(R.id.ll_meeting_member).showFullMember()
        findViewById<RelativeLayout>(R.id.rl_root_tpsl).removeView(idRecognitionView)
        // Stops the timer and the running task along with removing the recognition view.
        rxTimer.cancel()
        stopTask()
    }

    /**
     * description ${跳转到MainActivity并关闭当前页面}
     */
    private suspend fun returnToMainActivity() {
        // The intent targets MainActivity by action rather than by class.
        val intent = Intent()
        intent.action = "com.example.framework.start.MainActivity"
        // CLEAR_TOP closes activities above an existing MainActivity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    /**
     * description ${更新录制完成的状态报告}
     */
    private suspend fun saveFinishedRecord(filePath: String, contNo: String) {
        FileUtils.checkFileLegal(filePath, 2097152L)
        VideoUtils.getVideoDuration(filePath)
        // Saved videos are read from the "localVideoPath" key, and an empty LocalVideoData is used
        // when nothing is stored.
        val localVideoData=MMKVUtil.decodeParcelable("localVideoPath",LocalVideoData::class.java)?:LocalVideoData()
        var hasContNo=false
        // With no saved items, a first item is created for this contract with dirPath and one
        // result per step.
        if(localVideoData.items.isNullOrEmpty()){
            localVideoData.items.add(LocalVideoItemData(
                contNo,
                dirPath,
                results.map {
                    // Only the first result of each step group is kept.
                    PreviewResult(it[0].stepID,it[0].stepName,it[0].isPass,it[0].failReason)
                } as ArrayList<PreviewResult>))
        }else{
            // Every item with this contNo gets the new path and results, and a new item is added only
            // when none matched.
            localVideoData.items.forEach {
                if(TextUtils.equals(it.contNo,contNo)){
                    it.path=filePath
                    it.results = results.map {
                        PreviewResult(it[0].stepID,it[0].stepName,it[0].isPass,it[0].failReason)
                    } as ArrayList<PreviewResult>
                    hasContNo=true
                }
            }
            if(!hasContNo){
                    localVideoData.items.add(LocalVideoItemData(
                        contNo,
                        dirPath,
                        results.map {
                            PreviewResult(it[0].stepID, it[0].stepName, it[0].isPass, it[0].failReason)
                        } as ArrayList<PreviewResult>
                    ))
            }
        }
        // The updated list is written back under the same key it was read from.
        MMKVUtil.encode("localVideoPath", localVideoData)
        ToastUtils.showShort("您的视频已自动保存，请到待上传去上传")
        // A failed step clears all activities and routes to /app/MainActivity;
        // otherwise the upload is notified.
        if (isHasFailPass) {
            AppManager.finishAllActivity()
            finish()
            ARouter
                .getInstance()
                .build("/app/MainActivity")
                .navigation()
        } else {
            // Without failures the upload starts, and uploadNotifySucc continues it.
            uploadNotify()
        }
    }

    /**
     * description ${以协程方式分享小程序}
     */
    private suspend fun shareMiniProgramRoom(shareRoomResponse: ShareRoomResponse) {
        // Glide's get() blocks, so the 100×100 thumbnail loads on the common pool instead of the
        // calling thread.
        val thumbBitmap = withContextCommonPool {
            Glide.with(this@MeetingActivity).asBitmap()
                .load(shareRoomResponse.hdImageUrl).submit(100, 100).get()
        }
        // A false result from the share call is reported as a failure.
        if (!WeChatManager.getInstance().shareMiniProgramme(
                shareRoomResponse.userName,
                shareRoomResponse.path,
                shareRoomResponse.webpageUrl,
                shareRoomResponse.title,
                shareRoomResponse.desc,
                shareRoomResponse.withShareTicket,
                thumbBitmap
            )
        ) {
            shareRoomFail("微信分享失败")
        }
    }
}

/**
 * description ${电子签名下一步点击事件}
 */
internal class ElectronicNextStepClickListener(private val activity: MeetingActivity) : View.OnClickListener {

    override fun onClick(v: View) {

        // The failure reason is set before the skip dialog opens; both calls do nothing if
        // remoteSignView is null.
        activity.remoteSignView?.setFailReason(activity.resources.getString(R.string.sign_fail_tpsl))
        activity.remoteSignView?.showSkipDialog()
    }

}

/**
 * Invoked as a function with the number of people seen on camera; each call compares it with the
 * count fixed at construction.
 */
class InCameraTask(private val inCameraPersonCount: Int, private val activity: MeetingActivity) :
    (Int) -> Unit {
    override fun invoke(inCameraCount: Int) {
        Log.d("inCameraTask", "inCameraTask = $inCameraCount")
        // Zero or fewer people seen while more than one is expected records 黑屏, but the branch
        // below then runs and overwrites that reason.
        if (inCameraCount <= 0 && inCameraPersonCount > 1) {
            activity.sameFrameReason = "黑屏"
        }
        // Fewer people than expected shows the warning. Only this branch schedules the follow-up
        // below, so the check is restarted only while the count falls short.
        if (inCameraCount < inCameraPersonCount) {
            activity.findViewById<TextView>(R.id.tv_in_camera_hint_tpsl).text =
                activity.inCameraHintText
            activity.findViewById<LinearLayout>(R.id.ll_out_camera_hint_tpsl).visibility =
                View.VISIBLE
            // With one expected person, the label and the recorded reason differ from the
            // multi-person case.
            if (inCameraPersonCount == 1) {
                activity.findViewById<TextView>(R.id.tvSameFrame).text = "视频框外"
                activity.findViewById<TextView>(R.id.tvSameFrame).setTextColor(Color.parseColor("#ff0000"))
                activity.sameFrameReason = "黑屏或业务员不在视频框内"
            } else {
                activity.findViewById<TextView>(R.id.tvSameFrame).text = "未同框"
                activity.findViewById<TextView>(R.id.tvSameFrame)
                    .setTextColor(Color.parseColor("#ff0000"))
                activity.sameFrameReason = "黑屏或业务员与投被保人不同框"
            }
            // Hide the hint again after a short delay and restart the check
            activity.mainHandler.postDelayed({
                activity.findViewById<LinearLayout>(R.id.ll_out_camera_hint_tpsl).visibility =
                    View.GONE
                // Nothing else in this class re-runs the check, so once the count meets the
                // expectation no further run is scheduled here.
                activity.startInCameraTask()
            }, 3000)
        } else if (inCameraPersonCount == 1) {
            // Enough people seen with one expected shows 视频框内 in white.
            activity.findViewById<TextView>(R.id.tvSameFrame).text = "视频框内"
            activity.findViewById<TextView>(R.id.tvSameFrame)
                .setTextColor(Color.parseColor("#FFFFFF"))
        } else {
            activity.findViewById<TextView>(R.id.tvSameFrame).text = "同框中"
            activity.findViewById<TextView>(R.id.tvSameFrame)
                .setTextColor(Color.parseColor("#FFFFFF"))
        }
        // Every result is recorded, whichever branch ran, including zero and negative counts.
        activity.onScreenPersons.add(inCameraCount)
    }

}

/**
 * Counts down before recording starts, ticking each second; the start button creates it with 3000
 * ms.
 */
class PrepareCountDownTimer(
    val activity: MeetingActivity,
    millisInFuture: Long
) : CountDownTimer(millisInFuture, 1000) {
    //参数分别是总时间，和计时的时间间隔

    override fun onFinish() {
        XLog.e("==倒计时结束")
        activity.findViewById<TextView>(R.id.tvPrepareTime).visibility = View.GONE
        // The countdown text is hidden before recording starts.
        activity.prepareStartRecord()
    }

    override fun onTick(millisUntilFinished: Long) {
        // Shown on every tick, so it appears as soon as the first tick arrives.
        activity.findViewById<TextView>(R.id.tvPrepareTime).visibility = View.VISIBLE
        // Remaining milliseconds are floored to whole seconds. An exact 3 shows as is, and other
        // values are shown one higher, so 1990 ms shows 2.
        val secondsLeft: Long = millisUntilFinished / 1000
        if (secondsLeft == 3L) {
            activity.findViewById<TextView>(R.id.tvPrepareTime).text = "$secondsLeft"
        } else {
            activity.findViewById<TextView>(R.id.tvPrepareTime).text = "${secondsLeft + 1L}"
        }
    }
}

/**
 * Subclassing TypeToken keeps the generic Response type available to Gson at runtime.
 */
class SpeechRecogResponseType : TypeToken<Response<SpeechRecogResponse>>() {
}
