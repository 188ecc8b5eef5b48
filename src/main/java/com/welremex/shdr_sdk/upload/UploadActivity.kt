/*
 * Shows a recorded policy video for review and drives its upload, re-recording and identity
 * checks. onCreate reads the intent and two SharedPreferences stores keyed by contNo to find the
 * recording folder and the saved RecordResult. initWidget then sets up the tabs, the player and
 * the button states. Confirming the upload dialog calls presenter.uploadNotify, whose success
 * callback starts an OSS put of the zip; progress, success and failure come back through the
 * OnUploadListener methods, which also serve tasks held by UploadManager. Re-recording goes
 * through presenter.reRecordNotify and then either a local verify session leading to
 * RecordActivity or a room leading to MeetingActivity, with an agent face or SMS check inserted
 * when the server asks for one; fields such as policyList, sessionId, verifyAgent and the room
 * credentials are filled by those callbacks and read by the later navigation methods.
 */
package com.welremex.shdr_sdk.upload

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import cn.jzvd.Jzvd
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.google.gson.Gson
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BaseMVPActivity
import com.welremex.shdr_sdk.detail.RoleEntity
import com.welremex.shdr_sdk.dialog.AgentIdentityVerifyDialog
import com.welremex.shdr_sdk.dialog.BackHomeWarningDialog
import com.welremex.shdr_sdk.dialog.BaseSelectDialog
import com.welremex.shdr_sdk.dialog.CustomSelectDialog
import com.welremex.shdr_sdk.dialog.SmsVerifyDialog
import com.welremex.shdr_sdk.dialog.WarningDialog
import com.welremex.shdr_sdk.extensions.setClickState
import com.welremex.shdr_sdk.extensions.showVisibility
import com.welremex.shdr_sdk.faceverify.FaceVerifyActivity
import com.welremex.shdr_sdk.main.ui.MainTabActivity
import com.welremex.shdr_sdk.record.RecordActivity
import com.welremex.shdr_sdk.record.model.PreviewResult
import com.welremex.shdr_sdk.rtc.MeetingActivity
import com.welremex.shdr_sdk.rtc.model.meeting.TRTCMeeting
import com.welremex.shdr_sdk.service.model.ConfigResponse
import com.welremex.shdr_sdk.service.model.CreateRoomRequest
import com.welremex.shdr_sdk.service.model.CreateRoomResponse
import com.welremex.shdr_sdk.service.model.Insured
import com.welremex.shdr_sdk.service.model.LocalVerifyResponse
import com.welremex.shdr_sdk.service.model.LocalVerifySessionRequest
import com.welremex.shdr_sdk.service.model.MeetingParticipant
import com.welremex.shdr_sdk.service.model.PolicyDetailItem
import com.welremex.shdr_sdk.service.model.QRCode
import com.welremex.shdr_sdk.service.model.RecordResult
import com.welremex.shdr_sdk.service.model.RtcConfig
import com.welremex.shdr_sdk.service.model.SendSMSRequest
import com.welremex.shdr_sdk.service.model.UploadInfoRequest
import com.welremex.shdr_sdk.service.model.UploadInfoResponse
import com.welremex.shdr_sdk.service.model.UploadNotifyRequest
import com.welremex.shdr_sdk.service.model.VerifyAgent
import com.welremex.shdr_sdk.service.model.VerifySMSRequest
import com.welremex.shdr_sdk.service.model.VerifySMSResponse
import com.welremex.shdr_sdk.upload.adapter.UploadPageAdapter
import com.welremex.shdr_sdk.upload.contract.IUploadPresenter
import com.welremex.shdr_sdk.upload.contract.IUploadView
import com.welremex.shdr_sdk.upload.contract.UploadPresenter
import com.welremex.shdr_sdk.upload.fragment.PolicyDetailFragment
import com.welremex.shdr_sdk.upload.fragment.PreviewResultFragment
import com.welremex.shdr_sdk.upload.service.CredentialProvider
import com.welremex.shdr_sdk.upload.service.OnUploadListener
import com.welremex.shdr_sdk.upload.service.UploadManager
import com.welremex.shdr_sdk.utils.AgentVerifyType
import com.welremex.shdr_sdk.utils.ConfigUtils
import com.welremex.shdr_sdk.utils.Configs
import com.welremex.shdr_sdk.utils.FileUtils
import com.welremex.shdr_sdk.utils.LocationUtils
import com.welremex.shdr_sdk.utils.MappingUtils
import com.welremex.shdr_sdk.utils.StringUtils
import com.welremex.shdr_sdk.utils.MESSAGE
import com.welremex.shdr_sdk.utils.launchCommonPool
import com.welremex.shdr_sdk.utils.launchUI
import com.welremex.shdr_sdk.utils.withContextCommonPool
import com.welremex.shdr_sdk.video.VideoCheck
import com.welremex.shdr_sdk.video.VideoCheckResult
import com.tencent.cos.xml.CosXmlService
import com.tencent.cos.xml.CosXmlServiceConfig
import com.tencent.cos.xml.transfer.TransferState
import kotlinx.android.synthetic.main.layout_upload_activity_tpsl.*
import kotlinx.coroutines.Job
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * 上传页面
 */
class UploadActivity : BaseMVPActivity<IUploadView, IUploadPresenter>(), PreviewResultFragment.OnReplayListener, IUploadView, PolicyDetailFragment.OnPolicyDetailListener, OnUploadListener {
    /**
     * Raw policy number string from the intent; StringUtils.str2PolicyNumList turns it into the
     * list passed to the record, meeting and face-verify screens.
     */
    lateinit var policyNumList: String
    private lateinit var contNo: String
    /**
     * Stays null until onPolicyDetailSucc delivers the list. createRoom, toRecord, toMeeting and
     * toFaceVerify stop with a message while it is null, and they read applicant data from element
     * 0, so a non-null list is expected to be non-empty.
     */
    private var policyList: ArrayList<PolicyDetailItem>? = null
    /**
     * Raw config values from onPolicyDetailSucc, forwarded unparsed to the next screen; they are
     * null until that callback runs.
     */
    private var docShowConfig: String? = null
    private var watermarkConfig: String? = null
    private var forceReadConfig: String? = null
    /**
     * Room credentials filled by createRoomSucc and consumed by the login in toMeeting and by the
     * extras of toMeeting and toFaceVerify; zero or null before a room exists.
     */
    private var roomId = 0
    private var sdkAppId = 0
    private var userId: String? = null
    private var userSign: String? = null
    /**
     * Left uninitialized when the preview_result store has no entry for contNo. checkVideo tests
     * ::recordResult.isInitialized, while createPreviewResult and initOssService read it directly
     * and so need it set.
     */
    lateinit var recordResult: RecordResult
    private lateinit var recordDateTime: String
    private lateinit var status: String
    /**
     * Checkpoints used by showUploadDialog and checkVideo; empty for self-read recordings that are
     * not electronic-sign.
     */
    lateinit var previewResultList: ArrayList<PreviewResult>
    //扫码时间
    private var scanDateTime: String? = null
    private lateinit var tabList: ArrayList<TextView>
    private lateinit var adapter: UploadPageAdapter
    /**
     * Index of the selected page, used as the start point of the indicator animation when a tab is
     * tapped.
     */
    private var currentPosition = 0
    /**
     * Width of one tab in pixels, zero until the first tab has been laid out; every indicator
     * offset is a multiple of half of it.
     */
    private var tabWidth = 0f
    private lateinit var deviceId: String
    private var from: String? = null
    //投保人名称
    private lateinit var appntName: String
    //投保人性别
    private var appntGender: Int = 0
    private var uploadDialog: WarningDialog? = null
    private var errorDialog: BackHomeWarningDialog? = null
    private var recordDialog: CustomSelectDialog? = null
    private var videoNotFoundDialog: WarningDialog? = null
    private var smsVerifyTipDialog: BaseSelectDialog? = null
    /**
     * Set when there is no folder path, no stored RecordResult or no mp4 in the folder. It
     * disables upload and makes reRecordNotifySucc go back instead of re-recording.
     */
    var isVideoNotFound = false
    var isSelfRead: Boolean = false
    /**
     * Last percent reported by onUploadProgress; at 99 or more the progress bar no longer toggles
     * pause and resume.
     */
    private var uploadProgress: Int = 0
    private var agentVerifyDialog: AgentIdentityVerifyDialog? = null
    private var verifyAgent: VerifyAgent? = null
    /**
     * Identity check session from createRoomSucc or getVerifySessionSucc; sendSMS and the SMS
     * verify listener refuse to call the presenter while it or verifyAgent is null.
     */
    private var sessionId: String? = null
    private var smsVerifyDialog: SmsVerifyDialog? = null
    /**
     * Decides whether the remote option appears in the re-record dialog; it is overwritten from
     * the RTC config in onPolicyDetailSucc.
     */
    private var showRemoteRecord = true//展示远程录制
    //录制类型
    lateinit var recordType: String
    private var videoCheckExceptionDialog: BaseSelectDialog? = null
    private lateinit var dirPath: String
    /** 是否远程录制 */
    private var remoteRecord = false
    /**
     * Main-looper handler that brings the background video check result back to the UI thread; it
     * is created in onCreate before checkVideo can run.
     */
    private lateinit var handler: Handler
    /**
     * Ensures start_upload is posted at most once per activity when progress arrives for an upload
     * whose status was "J".
     */
    private var hasNotify = false
    /**
     * True from the first progress report until success or failure; while true, back press asks
     * for confirmation instead of leaving.
     */
    private var uploadding = false
    /**
     * Handle of the OSS put started by initOssService, kept so the exit dialog can cancel it.
     */
    private var ossTask: OSSAsyncTask<PutObjectResult>? = null
    /**
     * Parent of the coroutine started by the upload button; onDestroy cancels it so that work
     * stops with the activity.
     */
    private val job = Job()
    private var appntInsuredVerifyQrcode: QRCode? = null
    //是否是其他设备录制
    var isOtherDevice = false
    /**
     * Room flag from createRoomSucc, forwarded as customer_slide.
     */
    private var userDocSliding = false
    //上传中退出确认弹窗
    private var exitConfirmDialog: BaseSelectDialog? = null
    //人脸校验入口来源
    private var faceFrom = "default"
    /**
     * Reads every extra before building the UI, because the path, status and device values decide
     * what initWidget enables.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.layout_upload_activity_tpsl)
        policyNumList = intent.getStringExtra("policy_num_list") ?: ""
        contNo = intent.getStringExtra("contNo") ?: ""
        recordDateTime = intent.getStringExtra("record_time") ?: ""
        scanDateTime = intent.getStringExtra("scan_date_time")
        status = intent.getStringExtra("status") ?: ""
        dirPath = intent.getStringExtra("dir_path") ?: ""
        deviceId = intent.getStringExtra("device_id") ?: ""
        from = intent.getStringExtra("from") ?: "default"
        appntName = intent.getStringExtra("applicant_name") ?: ""
        appntGender = intent.getIntExtra("applicant_gender", 0)
        recordType = intent.getStringExtra("record_type") ?: ""
        faceFrom = intent.getStringExtra("face_from") ?: "default"
        // For from == "record" the recording is always treated as local; otherwise it is local
        // only when the intent's device_id equals Configs.deviceId.
        isOtherDevice = if (from != "record") {
            deviceId != Configs.deviceId
        } else false

        handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    // arg1 carries the VideoCheckResult status set in checkVideo, which becomes
                    // part of the dialog text.
                    MESSAGE.VIDEO_CHECK_FAIL -> {
                        hideLoading()
                        showVideoCheckExceptionDialog(msg.arg1)
                    }
                    MESSAGE.VIDEO_CHECK_SUCC -> {
                        hideLoading()
                    }
                }
            }
        }

        // 未传入录屏文件路径时，从file_path sp文件获取
        if (dirPath == "") {
            // The fallback store maps contNo to the folder; an absent key also yields an empty
            // path.
            val sp = getSharedPreferences("file_path", Context.MODE_PRIVATE)
            dirPath = sp.getString(contNo, "") ?: ""
        }

        // A path that is still empty after the fallback leaves nothing to play or upload.
        if (dirPath == "") {
            isVideoNotFound = true
        }

        // The stored JSON for contNo is the RecordResult; without it recordResult stays
        // uninitialized and the video counts as not found.
        val sp = getSharedPreferences("preview_result", Context.MODE_PRIVATE)
        val recordSp = sp.getString(contNo, null)
        previewResultList = ArrayList()
        if (recordSp == null) {
            isVideoNotFound = true
        } else {
            recordResult = Gson().fromJson(recordSp, RecordResult::class.java)
            Log.d("upload_activity", recordResult.toString())
            // Electronic-sign recordings always get checkpoints. Otherwise self-read recordings
            // get none and only set isSelfRead, and all others get checkpoints.
            if (recordResult.isElectronicSign) {
                previewResultList = createPreviewResult()
            } else {
                if (recordResult.isSelfRead) {
                    isSelfRead = true
                } else {
                    previewResultList = createPreviewResult()
                }
            }
        }
        // initWidget needs isVideoNotFound and previewResultList settled, so it runs after both
        // stores are read.
        initWidget()
        // The check_video extra starts a background mp4 check with faceNum 1; its result reaches
        // the handler above.
        if (intent.getBooleanExtra("check_video", false)) {
            checkVideo(1)
        }
    }

    /**
     * Builds one PreviewResult per checkpoint. It reads pictures when that list is non-null and
     * non-empty, and otherwise the first element of each newPictures group. Entries with a null
     * pointId are skipped, and stepName and pointStartTime are asserted non-null, so a missing one
     * throws. showPreviewResult means an AI check ran, and isPass is true only for "S" or when no
     * check ran: pointAiCheck "F" gives shown and failed, while null gives hidden and passed. A
     * missing pointEndTime becomes 0.
     */
    private fun createPreviewResult(): ArrayList<PreviewResult> {
        val previewResultList = arrayListOf<PreviewResult>()
        if (recordResult.pictures != null && recordResult.pictures!!.isNotEmpty()) {
            for (item in recordResult.pictures!!) {
                if (item.pointId != null) {
                    previewResultList.add(
                        PreviewResult(
                            item.pointId!!,
                            item.stepName!!,
                            item.pointStartTime!!,
                            item.pointAiCheckTime,
                            item.pointAiCheck != null,
                            if (item.pointAiCheck != null) item.pointAiCheck == "S" else true,
                            item.pointAiCheckDesc,
                            item.docSignResult,
                            item.docSignNeed,
                            item.docSignFailReason,
                            stepEndTime = item.pointEndTime ?: 0
                        )
                    )
                }
            }
        } else {
            if (recordResult.newPictures.isNotEmpty()) {
                for (item in recordResult.newPictures) {
                    // Only the head of each group is read, so every group must be non-empty or the
                    // index throws.
                    if (item[0].pointId != null) {
                        previewResultList.add(
                            PreviewResult(
                                item[0].pointId!!,
                                item[0].stepName!!,
                                item[0].pointStartTime!!,
                                item[0].pointAiCheckTime,
                                item[0].pointAiCheck != null,
                        if (item[0].pointAiCheck != null) item[0].pointAiCheck == "S" else true,
                                item[0].pointAiCheckDesc,
                                item[0].docSignResult,
                                item[0].docSignNeed,
                                item[0].docSignFailReason,
                                stepEndTime = item[0].pointEndTime ?: 0
                            )
                        )
                    }
                }
            }
        }
        return previewResultList
    }

    /**
     * Wires the toolbar, tabs, player and buttons, then sets the button states from status,
     * isOtherDevice and isVideoNotFound, checked in that order.
     */
    private fun initWidget() {
        initToolbar()
        initViewPager()
        // The second tab's title depends on recordType; only "POS-PS" gets the first text.
        tv_policy_detail_tpsl.text = if (recordType == "POS-PS") "保全信息" else "投保单信息"
        // A folder without an mp4 also counts as not found, even when a stored result exists.
        if (!initVideoPlayer()) {
            isVideoNotFound = true
        }

        tv_start_upload_tpsl.setOnClickListener {
            val videoPath = "${dirPath}/video.mp4"
            // The upload work runs under job, so onDestroy cancels it.
            launchCommonPool(job,uploadVideoWork(videoPath,this))
        }

        tv_re_record_tpsl.setOnClickListener { showRecordDialog() }
        tv_re_record_tpsl.setClickState(true)

        // With status "J" a task may already exist in UploadManager, and onUploading restores its
        // view instead of setting the normal button states.
        if (status == "J") {
            onUploading()
        } else {
            // Other-device recordings come first: even with no video found they hide re-record and
            // get no not-found prompt.
            when {
                isOtherDevice -> {
                    //其他设备录制
                    tv_re_record_tpsl.visibility = View.GONE
                    tv_start_upload_tpsl.setClickState(false)
                }
                isVideoNotFound -> {
                    tv_re_record_tpsl.visibility = View.VISIBLE
                    tv_start_upload_tpsl.setClickState(false)
                }
                else -> {
                    tv_start_upload_tpsl.setClickState(true)
                }
            }
            if (!isOtherDevice && isVideoNotFound) {
                //本机，并且没有找到视频，弹框提示重录
                showVideoNotFoundDialog()
            }
        }

        rl_progress_tpsl.setOnClickListener {
            // Near completion the tap is ignored, so a transfer cannot be paused at 99 or 100
            // percent.
            if (uploadProgress >= 99) {
                return@setOnClickListener
            }
            val uploadTask = UploadManager.instance.getUploadTask(contNo)
            uploadTask?.let {
                // Only IN_PROGRESS and PAUSED toggle; any other state ignores the tap. The paused
                // label is set only when pause() returns true.
                when (uploadTask.getUploadStatus()) {
                    TransferState.IN_PROGRESS -> {
                        val ret = uploadTask.pause()
                        if (ret == true) {
                            tv_upload_progress_tpsl.text = "已暂停($uploadProgress%)"
                            Log.d("upload_service", "uploadTask paused")
                        }
                    }
                    TransferState.PAUSED -> {
                        tv_upload_progress_tpsl.text = "上传中($uploadProgress%)"
                        uploadTask.resume()
                        Log.d("upload_service", "uploadTask resumed")
                    }
                    else -> {}
                }

            }
        }

    }

    /**
     * 视频正在上传
     */
    private fun onUploading() {
        // Detaches the player from the local video before the upload state is shown.
        video_view_tpsl.setUp(null, "")
        val uploadTask = UploadManager.instance.getUploadTask(contNo)
        // With no task for contNo the upload is shown as not running, and the upload button is
        // enabled only for local recordings.
        if (uploadTask == null) {
            showProgress(false)
            tv_start_upload_tpsl.setClickState(!isOtherDevice)
        } else {
            Log.d("upload_service", "onUploading: uploadTask status: ${uploadTask.getUploadStatus()}")
            when (uploadTask.getUploadStatus()) {
                TransferState.PAUSED -> {
                    //暂停状态
                    showProgress(true)
                    tv_upload_progress_tpsl.text = "已暂停"
                    // Attaching this activity as listener lets progress and completion from the
                    // existing task update this screen; onDestroy detaches it again.
                    uploadTask.setUploadListener(this)
                }
                // Failed, cancelled and unknown states return to the bottom bar with upload
                // enabled, even for other-device recordings.
                TransferState.FAILED, TransferState.CANCELED, TransferState.UNKNOWN -> {
                    showProgress(false)
                    tv_start_upload_tpsl.setClickState(true)
                }
                TransferState.COMPLETED -> {
                    //上传成功
                    onUploadSuccess()
                }
                else -> {
                    //上传中
                    showProgress(true)
                    uploadTask.setUploadListener(this)
                }
            }
        }
    }

    /**
     * With show true the bottom button bar is swapped for the progress bar. With false it is
     * swapped back, and showReRecord false also hides re-record. The re-record button is never
     * made visible here.
     */
    private fun showProgress(show: Boolean, showReRecord: Boolean = true) {
        if (show) {
            ll_bottom_tpsl.visibility = View.GONE
            rl_progress_tpsl.visibility = View.VISIBLE
        } else {
            ll_bottom_tpsl.visibility = View.VISIBLE
            if (!showReRecord) {
                tv_re_record_tpsl.visibility = View.GONE
            }
            rl_progress_tpsl.visibility = View.GONE
        }
    }


    private fun showVideoNotFoundDialog() {
        // Built once and reused; show is skipped while the dialog is already visible, so repeated
        // calls cannot stack it.
        if (videoNotFoundDialog == null) {
            videoNotFoundDialog = WarningDialog.Builder()
                .setContext(this)
                .setWarningText("未发现录制的视频")
                .setQuestionText("是否重录?")
                .setIsConfirmSelected(false)
                .setOnConfirmListener {
                    videoNotFoundDialog!!.dismiss()
                    reRecord()
                }
                .setOnCancelListener {
                    videoNotFoundDialog!!.dismiss()
                }.build()
            videoNotFoundDialog?.setCanceledOnTouchOutside(true)
        }

        if (videoNotFoundDialog?.isShowing == false) {
            videoNotFoundDialog?.show()
        }
    }

    /**
     * Upload counts as clean when there are no checkpoints, or none that was both checked and
     * failed. For example, one checkpoint with pointAiCheck "F" gives the warning texts and an
     * unselected confirm. The dialog is built once, so the texts chosen on the first call stay for
     * later calls. Confirm starts uploadNotify.
     */
    fun showUploadDialog() {
        var canUpload = previewResultList.isEmpty() || previewResultList.filter {
            it.showPreviewResult && !it.isPass
        }.isEmpty()

        if (uploadDialog == null) {
            uploadDialog = WarningDialog.Builder()
                .setContext(this)
                .setWarningText(if (canUpload) "上传后视频将不可回看" else "该视频上传可能质检不通过")
                .setQuestionText(if (canUpload) "是否上传视频?" else "是否继续上传?")
                .setIsConfirmSelected(canUpload)
                .setOnConfirmListener {
                    uploadDialog!!.dismiss()
                    uploadNotify()
                }
                .setOnCancelListener {
                    uploadDialog!!.dismiss()
                }.build()
        }
        uploadDialog?.show()
        uploadDialog?.setCanceledOnTouchOutside(true)
    }

    /**
     * Both options set remoteRecord before reRecord, because reRecordNotifySucc reads it to choose
     * the local or remote path. The remote option follows showRemoteRecord as it was when the
     * dialog was first built.
     */
    private fun showRecordDialog() {
        if (recordDialog == null) {
            recordDialog = CustomSelectDialog.Builder()
                .setContext(this)
                .setMessage("重录将覆盖之前录制视频,是否重录?")
                .setTopText("现场重录")
                .setMiddleText("远程重录")
                .setCancelText("取消")
                .setOnTopListener {
                    recordDialog!!.dismiss()
                    remoteRecord = false
                    reRecord()
                }
                .setOnMiddleListener {
                    recordDialog!!.dismiss()
                    remoteRecord = true
                    reRecord()
                }
                .setOnCancelListener {
                    recordDialog!!.dismiss()
                }.showMiddle(showRemoteRecord)
                .build()
        }
        recordDialog?.show()
        recordDialog?.setCanceledOnTouchOutside(true)
    }

    /**
     * Shown only while the activity is not finishing and the dialog is not already up.
     */
    private fun showErrorDialog() {
        if (errorDialog == null) {
            errorDialog = BackHomeWarningDialog.Builder()
                .setContext(this)
                .setConfirmText("确定")
                .setMessage(resources.getString(R.string.upload_fail_tpsl))
                .setOnConfirmListener {
                    errorDialog!!.dismiss()
                }
                .build()
        }
        errorDialog?.setCanceledOnTouchOutside(true)
        if (!isFinishing && errorDialog?.isShowing == false) {
            errorDialog?.show()
        }
    }

    /**
     * Tells the server about the re-record; reRecordNotifySucc continues the flow, so nothing is
     * deleted if this call fails.
     */
    private fun reRecord() {
        val request = UploadNotifyRequest(Configs.source, contNo, "24002", recordDateTime, "3.2.0", Configs.deviceId)
        presenter.reRecordNotify(request)
    }

    /**
     * Deletes only video.mp4 inside dirPath; the folder and its other files stay. Exceptions are
     * printed and swallowed.
     */
    private fun deleteVideo() {
        val recordFolder = File(dirPath)

        try {
            if (recordFolder.exists()) {
                //找到了目录
                val videoFile = File("$dirPath/video.mp4")
                if (videoFile.exists()) {
                    //删除先前的录屏
                    videoFile.delete()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun initToolbar() {
        iv_back_tpsl.setOnClickListener {
            onBackPressed()
        }
        tv_title_tpsl.visibility = View.VISIBLE
        tv_title_tpsl.text = "上传"
    }

    /**
     * Keeps the underline centred on the active tab, where the centre of tab i is tabWidth / 2 *
     * (2i + 1). With tabWidth 200, page 0 at offset 0.5 gives 100 + 100 = 200, halfway between the
     * centres 100 and 300.
     */
    private fun initViewPager() {
        // The width is read after layout via post; until then tabWidth is 0 and any offset
        // computed meanwhile is 0.
        tv_preview_result_tpsl.post {
            tabWidth = tv_preview_result_tpsl.width.toFloat()
            indicator_tpsl.setOffset(tabWidth / 2)
        }
        adapter = UploadPageAdapter(supportFragmentManager)
        vp_tpsl.adapter = adapter

        vp_tpsl.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                val offset = tabWidth / 2 * (position * 2 + 1) + tabWidth * positionOffset
                indicator_tpsl.setOffset(offset)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageSelected(position: Int) {
                currentPosition = position
                tabList.forEach {
                    it.isSelected = position == tabList.indexOf(it)
                }
            }
        })
        // tabList is assigned after the page listener is added; the listener reads it only on page
        // changes, which happen later.
        tabList = arrayListOf(tv_preview_result_tpsl, tv_policy_detail_tpsl)
        tabList.forEach { tab ->
            tab.setOnClickListener {
                val index = tabList.indexOf(tab)
                // Animates from the centre of the current tab to the centre of the tapped one,
                // then selects the page and marks only the tapped tab as selected.
                indicator_tpsl.setAnimation(tabWidth / 2 * (currentPosition * 2 + 1), tabWidth / 2 * (index * 2 + 1))
                vp_tpsl.setCurrentItem(index, false)
                tabList.forEach {
                    it.isSelected = index == tabList.indexOf(it)
                }
            }
        }
        tabList[0].isSelected = true
    }

    /**
     * Returns false when the folder is missing or holds no file whose name contains ".mp4";
     * otherwise the first such file in listing order is played. A file whose name contains
     * "thumbnail" becomes the cover. Without one, loadVideoThumbnail runs on the common pool and
     * its bitmap is set back on the UI thread.
     */
    private fun initVideoPlayer(): Boolean {
        val recordFolder = File(dirPath)
        if (!recordFolder.exists()) {
            return false
        }
        val files = recordFolder.listFiles()
        var videoPath: String? = null
        for (f in files) {
            val name = f.name
            if (name.contains(".mp4")) {
                videoPath = f.absolutePath
                break
            }
        }
        if (videoPath == null) {
            return false
        }

        video_view_tpsl.setUp(videoPath, "", 0)
        //设置缩略图
        var thumbPath: Uri? = null
        for (f in files) {
            val name = f.name
            if (name.contains("thumbnail")) {
                thumbPath = Uri.fromFile(f)
                break
            }
        }
        if (thumbPath == null) {
            launchUI {
                val createVideoThumbnail = withContextCommonPool {
                    loadVideoThumbnail(videoPath)
                }
                video_view_tpsl.thumbImageView.setImageBitmap(createVideoThumbnail)
            }
        } else {
            video_view_tpsl.thumbImageView.setImageURI(thumbPath)
        }
        return true
    }

    /**
     * The zip path is contNo.zip in the app's external files directory. The presenter receives
     * both the recording folder and that path, and reports through uploadNotifySucc or
     * uploadNotifyFail.
     */
    private fun uploadNotify() {
        val request = UploadNotifyRequest(Configs.source, contNo, "24002", recordDateTime, "3.2.0", Configs.deviceId)
        val uploadInfoRequest = UploadInfoRequest(Configs.uploadBucketName, contNo + ".zip", contNo, "Android", "3.2.0", "24002")
        val zipFilePath = getExternalFilesDir("").toString() + "/" + contNo + ".zip"
        presenter.uploadNotify(request, uploadInfoRequest, dirPath, zipFilePath)
    }

    /**
     * timeStamp is in seconds and seekToInAdvance in milliseconds, so 12 becomes 12000.
     */
    override fun onReplay(timeStamp: Int) {
        video_view_tpsl.startVideo()
        video_view_tpsl.seekToInAdvance = (timeStamp * 1000).toLong()
    }

    /**
     * A missing or unparsable RTC entry yields null and turns the remote re-record option off; the
     * three other configs are kept raw for the next screen.
     */
    override fun onPolicyDetailSucc(list: ArrayList<PolicyDetailItem>, response: ConfigResponse) {
        val rtcConfig = Gson().fromJson(ConfigUtils.parseConfigValue("RTC", response.dataItems), RtcConfig::class.java)
        showRemoteRecord = rtcConfig?.on ?: false
        docShowConfig = ConfigUtils.parseConfigValue("DOCSHOW", response.dataItems)
        watermarkConfig = ConfigUtils.parseConfigValue("WATERMARK", response.dataItems)
        forceReadConfig = ConfigUtils.parseConfigValue("FORCEREAD", response.dataItems)
        this.policyList = list
    }

    override fun onPolicyDetailFail(message: String) {
        showMessage(message)
    }

    override fun createPresenter(): IUploadPresenter {
        return UploadPresenter(this)
    }

    /**
     * Builds a COS client over HTTPS for the region in the response. CredentialProvider supplies
     * the temporary secret pair, the session token and the validity window.
     */
    private fun initCosService(uploadInfoResponse: UploadInfoResponse): CosXmlService {
        val serviceConfig = CosXmlServiceConfig.Builder()
            .setRegion(uploadInfoResponse.region)
            .isHttps(true)
            .builder()

        return CosXmlService(
            applicationContext, serviceConfig, CredentialProvider(
                uploadInfoResponse.tmpSecretId, uploadInfoResponse.tmpSecretKey,
                uploadInfoResponse.sessionToken, uploadInfoResponse.startTime,
                uploadInfoResponse.expiredTime
            )
        )
    }

    /**
     * Builds the participant list with role 1 for the agent, 2 for the applicant and 3 for each
     * insured; agent and applicant come from the first policy. The agent's id comes from
     * Configs.agentInfo.idNo, with no certificate type. Loading is shown here and hidden by
     * createRoomSucc or createRoomFail.
     */
    private fun createRoom() {
        if (policyList == null) {
            createRoomFail("保单详情为空")
            return
        }

        showLoading("加载中...")

        val participants = arrayListOf<MeetingParticipant>()
        val busiNums = arrayListOf<String>()

        //代理人
        val agentInfo = policyList!![0].agent
        participants.add(MeetingParticipant(1, agentInfo.name, MappingUtils.mapGender(agentInfo.gender), agentInfo.birthday, null, Configs.agentInfo.idNo))

        //投保人
        val applicant = policyList!![0].content.applicant
        participants.add(MeetingParticipant(2, applicant.name, MappingUtils.mapGender(applicant.gender), applicant.birthday, applicant.certiType, applicant.certiCode))

        //被保人
        val insuredIds = hashSetOf<Insured>()
        policyList?.forEach { item ->
            item.content.products.forEach {
                insuredIds.add(it.insured)
            }
            busiNums.add(item.content.busiNum)
        }

        for (item in insuredIds) {
            participants.add(MeetingParticipant(3, item.name, MappingUtils.mapGender(item.gender), item.birthday, item.certiType, item.certiCode))
        }

        val request = CreateRoomRequest(Configs.agentInfo.agentCode, StringUtils.policyNum2Str(busiNums), participants, recordType)
        presenter.createRoom(request)
    }

    /**
     * Asks for a local verify session over all policy numbers and this device, and
     * getVerifySessionSucc decides whether to record directly or verify the agent first. A null
     * policyList sends an empty list.
     */
    private fun onLocalRecord() {
        val policyNums = arrayListOf<String>()
        policyList?.forEach {
            policyNums.add(it.content.busiNum)
        }
        val localVerifySessionRequest = LocalVerifySessionRequest(StringUtils.policyNum2Str(policyNums), Configs.deviceId)
        presenter.getVerifySession(localVerifySessionRequest)
    }

    /**
     * Offers face only, SMS only or both according to checkType. Any other value builds nothing,
     * and the final show acts on whatever the field already holds. Each option clears the field
     * before acting. With BOTH, SMS is offered only when the agent has a cellphone, and the same
     * fact is passed to face verify as sms_available.
     */
    private fun showAgentVerifyDialog(checkType: Int, phone: String?) {
        when (checkType) {
            AgentVerifyType.FACE -> {
                agentVerifyDialog = AgentIdentityVerifyDialog.Builder()
                    .setContext(this)
                    .setAgentName(verifyAgent?.name)
                    .smsVerifyAvailable(false)
                    .setOnFaceVerifyListener {
                        agentVerifyDialog = null
                        //人脸校验
                        toFaceVerify(false)
                    }
                    .build()
            }
            AgentVerifyType.SMS -> {
                agentVerifyDialog = AgentIdentityVerifyDialog.Builder()
                    .setContext(this)
                    .setAgentName(verifyAgent?.name)
                    .faceVerifyAvailable(false)
                    .setOnSmsVerifyListener {
                        agentVerifyDialog = null
                        //短信校验
                        if (TextUtils.isEmpty(phone)) {
                            showAgentSMSVerifyTipDialog()
                        } else {
                            sendSMS(false)
                        }
                    }
                    .build()

            }
            AgentVerifyType.BOTH -> {
                agentVerifyDialog = AgentIdentityVerifyDialog.Builder().setContext(this)
                    .setAgentName(verifyAgent?.name)
                    .smsVerifyAvailable(verifyAgent?.cellphone != null)
                    .setOnFaceVerifyListener {
                        agentVerifyDialog = null
                        //人脸校验
                        toFaceVerify(verifyAgent?.cellphone != null)
                    }
                    .setOnSmsVerifyListener {
                        agentVerifyDialog = null
                        //短信校验
                        if (TextUtils.isEmpty(phone)) {
                            showAgentSMSVerifyTipDialog()
                        } else {
                            sendSMS(false)
                        }
                    }
                    .build()
            }
        }
        agentVerifyDialog?.setCanceledOnTouchOutside(false)
        agentVerifyDialog?.show()
    }

    /**
     * Cleared on confirm, so the next call builds a fresh dialog.
     */
    private fun showAgentSMSVerifyTipDialog() {
        if (smsVerifyTipDialog == null) {
            smsVerifyTipDialog = BaseSelectDialog.Builder()
                .setContext(this)
                .setMessage("未在系统预留手机号，请补充手机号")
                .setConfirmText("知道了")
                .showCancel(false)
                .setOnConfirmListener {
                    smsVerifyTipDialog?.dismiss()
                    smsVerifyTipDialog = null
                }
                .build()
        }
        smsVerifyTipDialog?.setCanceledOnTouchOutside(false)
        smsVerifyTipDialog?.show()
    }

    /**
     * reportNo is the current epoch milliseconds as text; isResend goes to the presenter
     * unchanged.
     */
    private fun sendSMS(isResend: Boolean = false) {
        if (sessionId != null && verifyAgent != null) {
            val reportNo = System.currentTimeMillis().toString()
            val request = SendSMSRequest(reportNo, verifyAgent!!)
            presenter.sendSMS(sessionId!!, request, isResend)
        } else {
            showMessage("参数为空")
        }
    }

    /**
     * Passes the applicant first with role 2, then each distinct insured with role 3, taken from
     * the map keys of every policy. map must be non-null for each policy, and the set removes
     * repeats by RoleEntity equality. The activity finishes after starting RecordActivity, so this
     * screen is not kept behind it.
     */
    private fun toRecord() {
        if (policyList == null) {
            showMessage("保单列表为空")
            return
        }

        val idNums = arrayListOf<RoleEntity>()
        val appntRole = RoleEntity(role = 2,
            idNo = policyList!![0].content.applicant.certiCode,
            name = policyList!![0].content.applicant.name)
        idNums.add(appntRole)
        val insuredHashSet = HashSet<RoleEntity>()
        for (item in policyList!!) {
            item.map!!.forEach {
                insuredHashSet.add(RoleEntity(role = 3,
                    idNo = it.key.certiCode,
                    name = it.key.name))
            }
        }
        idNums.addAll(insuredHashSet)
        val applicantBirthday =
            policyList?.getOrNull(0)?.content?.applicant?.birthday
        val intent = Intent(
            this,
            RecordActivity::class.java
        )
        intent.putStringArrayListExtra("policy_num_list",
            StringUtils.str2PolicyNumList(policyNumList))
        intent.putExtra("dir_path", dirPath)
        intent.putParcelableArrayListExtra("id_num", idNums)
        intent.putExtra("scan_date_time", scanDateTime)
        intent.putExtra("page_from", "upload")
        intent.putExtra("applicant_name", appntName)
        intent.putExtra("applicant_gender", appntGender)
        intent.putExtra("record_type", recordType)
        intent.putExtra("docShow_config", docShowConfig)
        intent.putExtra("watermark_config", watermarkConfig)
        intent.putExtra("force_read_config", forceReadConfig)
        intent.putExtra("appnt_insured_verify", appntInsuredVerifyQrcode)
        intent.putExtra("session_id", sessionId)
        intent.putExtra("applicant_birthday", applicantBirthday)
        startActivity(intent)
        finish()
    }

    /**
     * Logs into the meeting SDK with the credentials from createRoomSucc. Only on error code 0
     * does it open MeetingActivity, with the same role list as toRecord plus the room extras. Any
     * other code goes to createRoomFail, which hides loading and shows the SDK message.
     */
    private fun toMeeting() {
        if (policyList == null) {
            showMessage("保单列表为空")
            return
        }
        TRTCMeeting.sharedInstance(this).login(sdkAppId, userId, userSign) { errorCode, msg ->
            if (errorCode == 0) {
                hideLoading()
                val idNums = arrayListOf<RoleEntity>()
                val appntRole = RoleEntity(role = 2,
                    idNo = policyList!![0].content.applicant.certiCode,
                    name = policyList!![0].content.applicant.name)
                idNums.add(appntRole)
                val insuredHashSet = HashSet<RoleEntity>()
                for (item in policyList!!) {
                    item.map!!.forEach {
                        insuredHashSet.add(RoleEntity(role = 3,
                            idNo = it.key.certiCode,
                            name = it.key.name))
                    }
                }
                idNums.addAll(insuredHashSet)
                val applicantBirthday =
                    policyList?.getOrNull(0)?.content?.applicant?.birthday
                val intent = Intent(
                    this,
                    MeetingActivity::class.java
                )
                intent.putStringArrayListExtra("policy_num_list",
                    StringUtils.str2PolicyNumList(policyNumList))
                intent.putExtra("dir_path", dirPath)
                intent.putParcelableArrayListExtra("id_num", idNums)
                intent.putExtra("scan_date_time", scanDateTime)
                intent.putExtra("page_from", "upload")
                intent.putExtra("applicant_name", appntName)
                intent.putExtra("applicant_gender", appntGender)
                intent.putExtra("record_type", recordType)
                intent.putExtra("roomId", roomId)
                intent.putExtra("userId", userId)
                intent.putExtra("customer_slide", userDocSliding)
                intent.putExtra("docShow_config", docShowConfig)
                intent.putExtra("watermark_config", watermarkConfig)
                intent.putExtra("force_read_config", forceReadConfig)
                intent.putExtra("applicant_birthday", applicantBirthday)
                startActivity(intent)
                finish()
            } else {
                createRoomFail(msg)
            }
        }
    }

    /**
     * Forwards the full context to FaceVerifyActivity: policies and roles built as in toRecord,
     * room credentials, session, the agent, whether SMS is available as a fallback, and
     * local_record as the inverse of remoteRecord.
     */
    private fun toFaceVerify(isSmsAvailable: Boolean) {
        if (policyList == null) {
            showMessage("保单列表为空")
            return
        }
        val idNums = arrayListOf<RoleEntity>()
        val appntRole = RoleEntity(role = 2,
            idNo = policyList!![0].content.applicant.certiCode,
            name = policyList!![0].content.applicant.name)
        idNums.add(appntRole)
        val insuredHashSet = HashSet<RoleEntity>()
        for (item in policyList!!) {
            item.map!!.forEach {
                insuredHashSet.add(RoleEntity(role = 3,
                    idNo = it.key.certiCode,
                    name = it.key.name))
            }
        }
        idNums.addAll(insuredHashSet)
        val intent = Intent(this, FaceVerifyActivity::class.java)
        intent.putStringArrayListExtra("policy_num_list", StringUtils.str2PolicyNumList(policyNumList))
        intent.putExtra("dir_path", dirPath)
        intent.putExtra("from", from)
        intent.putParcelableArrayListExtra("id_num", idNums)
        intent.putExtra("page_from", "upload")
        intent.putExtra("scan_date_time", scanDateTime)
        intent.putExtra("applicant_name", appntName)
        intent.putExtra("applicant_gender", appntGender)
        intent.putExtra("record_type", recordType)
        intent.putExtra("roomId", roomId)
        intent.putExtra("userId", userId)
        intent.putExtra("customer_slide", userDocSliding)
        intent.putExtra("docShow_config", docShowConfig)
        intent.putExtra("watermark_config", watermarkConfig)
        intent.putExtra("force_read_config", forceReadConfig)
        intent.putExtra("session_id", sessionId)
        intent.putExtra("verify_agent", verifyAgent)
        intent.putExtra("sms_available", isSmsAvailable)
        intent.putExtra("local_record", !remoteRecord)
        intent.putExtra("sdk_appid", sdkAppId)
        intent.putExtra("user_sign", userSign)
        intent.putExtra("appnt_insured_verify", appntInsuredVerifyQrcode)
        intent.putExtra("face_from", faceFrom)
        intent.putExtra("agent_name", verifyAgent?.name)
        intent.putExtra("agent_phone", verifyAgent?.cellphone)
        startActivity(intent)
        finish()
    }

    /**
     * Stores the room credentials before branching, since both toMeeting and toFaceVerify read
     * them. With NO_CHECK the meeting starts at once; otherwise the session and agent are kept for
     * the SMS and face paths.
     */
    override fun createRoomSucc(response: CreateRoomResponse) {
        hideLoading()
        roomId = response.roomId
        userId = response.userId
        userDocSliding = response.userDocSliding
        sdkAppId = response.sdkAppId
        userSign = response.userSign

        if (response.checkType == AgentVerifyType.NO_CHECK) {
            toMeeting()
        } else {
            sessionId = response.identityCheckSession
            verifyAgent = response.agentInfo
            showAgentVerifyDialog(response.checkType, verifyAgent?.cellphone)
        }
    }

    override fun createRoomFail(message: String) {
        hideLoading()
        showMessage("进入会议失败, $message")
    }

    /**
     * The dialog is built once, and later sends, including resends, reuse it. Entering a code
     * calls verifySMS with the location and a fresh reportNo. verifySMSSucc and verifySMSFail
     * report back into the dialog, whose success listener resumes the local or remote path
     * according to remoteRecord.
     */
    override fun sendSMSSucc() {
        if (smsVerifyDialog == null) {
            smsVerifyDialog = SmsVerifyDialog.Builder()
                .setContext(this)
                .setPhoneNum(verifyAgent?.cellphone)
                .setOnResendSmsListener {
                    sendSMS(true)
                }
                .setOnVerifySuccListener {
                    if (!remoteRecord) {
                        //回到现场录制
                        toRecord()
                    } else {
                        //回到会议界面
                        toMeeting()
                    }
                }
                .setOnVerifyListener {
                    if (sessionId != null && verifyAgent != null) {
                        // When no location is available, latitude and longitude are sent as null.
                        val location = LocationUtils.getLocation(applicationContext)
                        val reportNo = System.currentTimeMillis().toString()
                        val request = VerifySMSRequest(it, reportNo, verifyAgent!!, location?.latitude, location?.longitude)
                        presenter.verifySMS(sessionId!!, request)
                    } else {
                        showMessage("参数为空")
                    }
                }
                .build()
        }

        // The show and dismiss listeners are set on every call and forward to the dialog's own
        // onShow and onDismiss.
        smsVerifyDialog?.run {
            setCanceledOnTouchOutside(false)

            setOnShowListener {
                this.onShow()
            }
            setOnDismissListener {
                this.onDismiss()
            }
            show()
        }
    }

    override fun sendSMSFail(message: String) {
        showMessage(message)
    }

    override fun verifySMSSucc(response: VerifySMSResponse) {
        smsVerifyDialog?.onVerifySuccess()
    }

    override fun verifySMSFail(message: String) {
        smsVerifyDialog?.onVerifyFail()
    }

    /**
     * Stores the QR code and session first, because toRecord and toFaceVerify forward them. When
     * the agent check has already passed or is NO_CHECK, recording starts directly. Otherwise
     * agentCheckInfo must be non-null, and its person becomes verifyAgent for the dialog.
     */
    override fun getVerifySessionSucc(response: LocalVerifyResponse) {
        appntInsuredVerifyQrcode = response.appntInsuredCheckQrcodeInfo
        sessionId = response.identityCheckSession
        if (response.agentVerifySucc()) {
            //代理人校验已通过，回到现场录制
            toRecord()
        } else {
            //代理人校验未通过
            //回到校验弹框
            val checkType = response.agentCheckInfo!!.checkType
            if (checkType == AgentVerifyType.NO_CHECK) {
                //直接现场录制
                toRecord()
            } else {
                val agentInfo = response.agentCheckInfo.checkPerson
                verifyAgent = agentInfo
                showAgentVerifyDialog(checkType, agentInfo?.cellphone)
            }
        }
    }

    override fun getVerifySessionFail(message: String) {
        showMessage(message)
    }

    /**
     * Resets the progress bar to 0 of 100 before any progress arrives, posts start_upload on
     * EventBus, detaches the player and starts the OSS put.
     */
    override fun uploadNotifySucc(uploadInfo: UploadInfoResponse) {
        showProgress(true)
        tv_upload_progress_tpsl.text = "上传中(0%)"
        val progressBar = pb_upload_tpsl
        progressBar.max = 100
        progressBar.progress = 0

        Log.d("upload_service", "uploadNotifySucc")
        EventBus.getDefault().post("start_upload")

        video_view_tpsl.setUp(null, "")

        //图片、视频等文件上传到阿里
        initOssService(uploadInfo)
    }

    /**
     * Uploads the local file at recordResult.zipUrl to the bucket, using STS credentials from the
     * response and the endpoint Configs.baseUrl. The object key drops the first character of dir:
     * dir "/v" with fileName "a.zip" gives "v/a.zip". On success zipUrl is replaced by "/v/a.zip"
     * before onUploadSuccess runs. Progress goes to onUploadProgress.
     */
    private fun initOssService(uploadInfo: UploadInfoResponse) {
        OSSLog.enableLog()
        val ossCredentialProvider = OSSStsTokenCredentialProvider(OSSFederationToken(uploadInfo.tmpAccessKeyId, uploadInfo.tmpAccessKeySecret,
            uploadInfo.securityToken, uploadInfo.expiration))

        val oss = OSSClient(applicationContext, Configs.baseUrl, ossCredentialProvider)
        val endPoint = recordResult.zipUrl
        val Folder = uploadInfo.dir.substring(1)
        val put = PutObjectRequest(uploadInfo.bucket, "$Folder/${uploadInfo.fileName}", endPoint)
        put.progressCallback = OSSProgressCallback { _, currentSize, totalSize ->
            onUploadProgress(currentSize, totalSize)
            Log.d("currentSize = $currentSize", "totalSize = $totalSize")
        }

        ossTask = oss.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                Log.d("PutObject", "UploadSuccess")
                Log.d("ETag", result.eTag)
                Log.d("RequestId", result.requestId)
                recordResult.zipUrl = "/${request.objectKey}"
                onUploadSuccess()
            }

            override fun onFailure(request: PutObjectRequest, clientException: ClientException?, serviceException: ServiceException?) {
                // 请求异常
                // The SDK passes one of the two exceptions; the other is null.
                Log.e("", clientException?.message ?: "")
                onUploadFail(clientException?.message ?: "")
                Log.e("ErrorCode", serviceException?.errorCode.orEmpty())
                Log.e("RequestId", serviceException?.requestId.orEmpty())
                Log.e("HostId", serviceException?.hostId.orEmpty())
                Log.e("RawMessage", serviceException?.rawMessage.orEmpty())

                onUploadFail(serviceException?.message ?: "")
            }
        })

    }

    /**
     * Shows the presenter's message; the progress UI has not been switched yet, so the buttons
     * stay as they were.
     */
    override fun uploadNotifyFail(message: String) {
        showMessage(message)
    }

    /**
     * Deletes the old video first, then leaves when no video was found. Otherwise the remoteRecord
     * choice from the dialog picks the local session or the room.
     */
    override fun reRecordNotifySucc() {
        deleteVideo()
        if (isVideoNotFound) {
            onBackPressed()
        } else {
            if (!remoteRecord) {
                //现场录制
                onLocalRecord()
            } else {
                createRoom()
            }
        }
    }

    override fun reRecordNotifyFail(message: String) {
        showMessage(message)
    }

    /**
     * The percent is 100 * complete / target in integer math, so 512 of 1024 gives 50 and 1023 of
     * 1024 gives 99. A full 100 is shown as 99, and completion appears only through
     * onUploadSuccess. The UI work is posted with runOnUiThread, so callers may report from any
     * thread.
     */
    override fun onUploadProgress(complete: Long, target: Long) {
        uploadding = true
        runOnUiThread {

            // Progress for a task re-attached in onUploading may arrive while the progress bar is
            // hidden, so it is shown here.
            if (rl_progress_tpsl.visibility == View.GONE) {
                showProgress(true)
            }

            if (status == "J" && !hasNotify) {
                EventBus.getDefault().post("start_upload")
                hasNotify = true
            }

            val progress = (100 * complete / target).toInt()
            pb_upload_tpsl.progress = progress
            uploadProgress = progress
            if (progress == 100) {
                tv_upload_progress_tpsl.text = "上传中(99%)"
            } else {
                tv_upload_progress_tpsl.text = "上传中($progress%)"
            }
            Log.d("upload_service", "uploadTask progress: $progress")
        }
    }

    /**
     * Swaps both bars for the success layout, removes the task from UploadManager so onUploading
     * no longer finds it, and runs uploadSuccessWork on the common pool.
     */
    override fun onUploadSuccess() {
        uploadding = false
        runOnUiThread {
            Log.d("upload_service", "uploadTask success")
            hideExitConfirmDialog()
            ll_bottom_tpsl.showVisibility(false)
            rl_progress_tpsl.showVisibility(false)
            ll_upload_success.showVisibility()
            UploadManager.instance.remove(contNo)
            launchCommonPool {
                uploadSuccessWork(this@UploadActivity)
            }
        }
    }

    /**
     * Returns to the bottom bar with re-record left as it is and upload enabled, so the user can
     * retry.
     */
    override fun onUploadFail(message: String?) {
        uploadding = false
        runOnUiThread {
            Log.d("upload_service", "uploadTask fail: $message")
            hideExitConfirmDialog()
            showErrorDialog()
            showProgress(false, true)
            tv_start_upload_tpsl.setClickState(true)
        }
    }

    /**
     * Removes every top-level entry in the external files directory whose name contains contNo,
     * then dirPath and several fixed working folders. An exception stops the remaining deletions
     * and is printed.
     */
    fun deleteFile() {
        val externalFilePath = getExternalFilesDir("").toString()
        val dir = File(externalFilePath)
        if (!dir.exists()) {
            return
        }

        try {
            val files = dir.listFiles()
            for (file in files) {
                val name = file.name
                if (name.contains(contNo)) {
                    FileUtils.delete(file.absolutePath)
                }
            }
            FileUtils.delete("$externalFilePath/tmpPicture")
            FileUtils.delete(dirPath)
            FileUtils.delete("$externalFilePath/logFiles")
            FileUtils.delete("$externalFilePath/pdfFiles")
            FileUtils.delete("$externalFilePath/audioFiles")
            FileUtils.delete("$externalFilePath/faceVerify")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * While an upload is reporting, back asks for confirmation; otherwise it goes to the main tab
     * instead of calling super.
     */
    override fun onBackPressed() {
        if (uploadding) {
            showExitConfirmDialog()
            return
        }
        gotoMainTab()
    }

    /**
     * Releases the player whenever the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        Jzvd.releaseAllVideos()
    }

    /**
     * Detaching the listener stops the UploadManager task from calling into this destroyed
     * activity, and cancelling job stops the upload coroutine.
     */
    override fun onDestroy() {
        super.onDestroy()
        UploadManager.instance.getUploadTask(contNo)?.setUploadListener(null)
        job.cancel()
        Jzvd.releaseAllVideos()
    }

    /**
     * CLEAR_TOP brings an existing MainTabActivity forward and removes the activities above it,
     * this one included.
     */
    private fun gotoMainTab() {
        val intent = Intent(this, MainTabActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        Jzvd.backPress()
    }

    /**
     * Confirm cancels and removes the UploadManager task and also cancels the OSS put, so
     * whichever upload path is running stops. Back and outside taps do not dismiss the dialog.
     */
    private fun showExitConfirmDialog() {
        if (exitConfirmDialog == null) {
            exitConfirmDialog = BaseSelectDialog.Builder()
                .setContext(this)
                .setMessage("视频上传中，确认终止上传并关闭页面吗？")
                .setConfirmText("确认")
                .setCancelText("取消")
                .setOnConfirmListener {
                    hideExitConfirmDialog()
                    UploadManager.instance.cancel(contNo)
                    UploadManager.instance.remove(contNo)
                    ossTask?.cancel()
                    //退出页面
                    gotoMainTab()
                }
                .setOnCancelListener { hideExitConfirmDialog() }
                .build()
        }
        exitConfirmDialog?.setCancelable(false)
        exitConfirmDialog?.setCanceledOnTouchOutside(false)
        exitConfirmDialog?.show()
    }

    /**
     * The field is cleared only when the dialog was showing, which forces a rebuild on the next
     * call.
     */
    private fun hideExitConfirmDialog() {
        if (exitConfirmDialog != null && exitConfirmDialog!!.isShowing) {
            exitConfirmDialog?.dismiss()
            exitConfirmDialog = null
        }
    }

    /**
     * 视频检查
     */
    private fun checkVideo(faceNum: Int) {
        // Uses previewResultList, or rebuilds the checkpoints when it is empty and recordResult
        // exists, which covers self-read recordings. VideoCheck runs on a new thread with a
        // check_video scratch folder. The result goes through the main-looper handler, which hides
        // loading and shows a dialog on failure.
        val previewList = if (previewResultList.isEmpty() && ::recordResult.isInitialized)
            createPreviewResult()
        else previewResultList

        //开始mp4检测
        showLoading("视频检查中，请稍候...", false)
        Thread {
            val tmpFolder = getExternalFilesDir("").toString() + "/check_video"
            val videoCheckResult = VideoCheck.check("$dirPath/video.mp4", previewList, faceNum, tmpFolder)
            if (videoCheckResult.status == VideoCheckResult.SUCC.status) {
                handler.sendEmptyMessage(MESSAGE.VIDEO_CHECK_SUCC)
            } else {
                val message = Message.obtain()
                message.what = MESSAGE.VIDEO_CHECK_FAIL
                message.arg1 = videoCheckResult.status
                handler.sendMessage(message)
            }
        }.start()
    }

    /**
     * Skipped while the activity is finishing or the dialog is already visible. The dialog is
     * built once, so its text keeps the errorCode of the first failure. Confirm replays the video
     * from the start.
     */
    private fun showVideoCheckExceptionDialog(errorCode: Int) {
        if (isFinishing) return

        if (videoCheckExceptionDialog?.isShowing == true) return

        if (videoCheckExceptionDialog == null) {
            videoCheckExceptionDialog = BaseSelectDialog.Builder()
                .setContext(this)
                .setMessage(resources.getString(R.string.video_check_exception_tpsl) + "($errorCode)")
                .setConfirmText("确认")
                .showCancel(false)
                .setOnConfirmListener {
                    videoCheckExceptionDialog!!.dismiss()
                    onReplay(0)
                }
                .build()
        }

        videoCheckExceptionDialog?.setCanceledOnTouchOutside(false)
        videoCheckExceptionDialog?.setCancelable(false)
        videoCheckExceptionDialog?.show()
    }

}
