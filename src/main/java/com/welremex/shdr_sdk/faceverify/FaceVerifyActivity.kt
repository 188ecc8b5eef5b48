/*
 * Runs the face-verification step that has to pass before a recording session can start. onCreate
 * copies the session, policy and meeting parameters from the launching intent into fields, then
 * shows a guide view. From the guide, the user opens FaceVerifyRecordActivity for a result,
 * confirms the upload size of the returned video, and the presenter checks the face. Success
 * starts either local recording or a meeting, depending on localRecord. Failure shows a fail view
 * that offers a retry or an SMS fallback, and the SMS dialog is built once and reused across
 * resends. Each screen is a view stacked into fl_content_tpsl with addView and removed with
 * removeView, so the top view is the one the user sees.
 */
package com.welremex.shdr_sdk.faceverify

import android.content.Intent
import android.os.Bundle
import com.google.gson.Gson
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BaseMVPActivity
import com.welremex.shdr_sdk.detail.RoleEntity
import com.welremex.shdr_sdk.dialog.SmsVerifyDialog
import com.welremex.shdr_sdk.dialog.VideoUploadDialog
import com.welremex.shdr_sdk.extensions.MATCH_PARENT
import com.welremex.shdr_sdk.extensions.showVisibility
import com.welremex.shdr_sdk.extensions.toMB
import com.welremex.shdr_sdk.faceverify.contract.FaceVerifyPresenter
import com.welremex.shdr_sdk.faceverify.contract.IFaceVerifyPresenter
import com.welremex.shdr_sdk.faceverify.contract.IFaceVerifyView
import com.welremex.shdr_sdk.faceverify.record.FaceVerifyRecordActivity
import com.welremex.shdr_sdk.faceverify.ui.FaceVerifyFailView
import com.welremex.shdr_sdk.faceverify.ui.FaceVerifyGuideView
import com.welremex.shdr_sdk.faceverify.ui.FaceVerifyRecordStandardView
import com.welremex.shdr_sdk.faceverify.ui.FaceVerifyWaitingView
import com.welremex.shdr_sdk.main.ui.MainTabActivity
import com.welremex.shdr_sdk.record.RecordActivity
import com.welremex.shdr_sdk.rtc.MeetingActivity
import com.welremex.shdr_sdk.rtc.model.meeting.TRTCMeeting
import com.welremex.shdr_sdk.service.model.QRCode
import com.welremex.shdr_sdk.service.model.SendSMSRequest
import com.welremex.shdr_sdk.service.model.VerifyAgent
import com.welremex.shdr_sdk.service.model.VerifySMSRequest
import com.welremex.shdr_sdk.service.model.VerifySMSResponse
import com.welremex.shdr_sdk.utils.LocationUtils
import com.welremex.shdr_sdk.utils.RequestCode
import kotlinx.android.synthetic.main.layout_face_verify_activity_tpsl.*
import java.io.File

/**
 * Acts as the presenter's view and as the listener for the guide, record-standard and fail views,
 * so every UI action and every verification result comes back to this class.
 */
class FaceVerifyActivity : BaseMVPActivity<IFaceVerifyView, IFaceVerifyPresenter>(),
    IFaceVerifyView, FaceVerifyGuideView.OnFaceVerifyGuideActionListener,
    FaceVerifyRecordStandardView.OnRecordStandardActionListener,
    FaceVerifyFailView.OnFaceVerifyFailActionListener {

    /**
     * These lateinit fields are filled in onCreate from extras read with !!, so the launching
     * intent must supply them or onCreate throws.
     */
    private lateinit var policyNumList: ArrayList<String>
    private lateinit var dirPath: String
    private lateinit var from: String
    private lateinit var roles: ArrayList<RoleEntity>
    private lateinit var scanDateTime: String

    /**
     * Only the value "pending" changes behaviour: it makes onBackPressed go to MainTabActivity
     * instead of closing normally.
     */
    private var faceFrom = "default"

    private lateinit var appntName: String
    private var appntGender: Int = 0
    private var userId: String? = null
    private var userSign: String? = null

    private lateinit var faceVerifyGuideView: FaceVerifyGuideView
    private lateinit var faceVerifyFailView: FaceVerifyFailView
    private lateinit var faceVerifyRecordStandardView: FaceVerifyRecordStandardView
    private lateinit var faceVerifyWaitingView: FaceVerifyWaitingView
    private lateinit var recordType: String
    /**
     * Stays null until the first successful SMS send builds it; later sends and resends show the
     * same instance again.
     */
    private var smsVerifyDialog: SmsVerifyDialog? = null
    /**
     * Passed to each new fail view so that it can offer the SMS fallback only when the launcher
     * allowed it.
     */
    private var smsVerifyAvailable = false
    private lateinit var pageFrom: String

    /**
     * Both verifyFace and sendSMS need sessionId, and the SMS paths also need verifyAgent; when
     * one is null they show a message and send no request.
     */
    private var sessionId: String? = null
    private var verifyAgent: VerifyAgent? = null
    private var agentName: String? = null
    private var agentPhone: String? = null
    private var appntInsuredVerifyQrcode: QRCode? = null
    /**
     * Set only in onActivityResult, just before the upload dialog appears, so verifyFace, which
     * runs from that dialog's confirm, reads a value that is already assigned.
     */
    private lateinit var filePath: String
    private var localRecord: Boolean = false // 是否本地录制，true-本地录制，false-进入会议录制
    /**
     * Passed to TRTCMeeting.login in toMeeting together with userId and userSign; it defaults to 0
     * when the extra is absent.
     */
    private var sdkAppId = 0 // 会议 SDKAppId

    /* 会议参数 */
    private var docShowConfig: String? = null
    private var forceReadConfig: String? = null
    private var roomId: Int = 0
    private var userDocSliding: Boolean = false
    private var watermarkConfig: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_face_verify_activity_tpsl)
        policyNumList = intent.getStringArrayListExtra("policy_num_list")!!
        dirPath = intent.getStringExtra("dir_path")!!
        from = intent.getStringExtra("from") ?: "default"
        pageFrom = intent.getStringExtra("page_from") ?: "default"
        roles = intent.getParcelableArrayListExtra<RoleEntity>("id_num")!!
        scanDateTime = intent.getStringExtra("scan_date_time")!!
        appntName = intent.getStringExtra("applicant_name")!!
        appntGender = intent.getIntExtra("applicant_gender", 0)
        recordType = intent.getStringExtra("record_type")!!

        // The room, slide and document settings are not used here; they are only forwarded to
        // MeetingActivity or RecordActivity once verification passes.
        roomId = intent.getIntExtra("roomId", 0)
        userId = intent.getStringExtra("userId")
        userDocSliding = intent.getBooleanExtra("customer_slide", false)
        docShowConfig = intent.getStringExtra("docShow_config")
        watermarkConfig = intent.getStringExtra("watermark_config")
        forceReadConfig = intent.getStringExtra("force_read_config")

        sessionId = intent.getStringExtra("session_id")
        verifyAgent = intent.getParcelableExtra("verify_agent")
        appntInsuredVerifyQrcode = intent.getParcelableExtra("appnt_insured_verify")
        faceFrom = intent.getStringExtra("face_from") ?: "default"
        smsVerifyAvailable = intent.getBooleanExtra("sms_available", false)
        localRecord = intent.getBooleanExtra("local_record", false)
        sdkAppId = intent.getIntExtra("sdk_appid", 0)
        userSign = intent.getStringExtra("user_sign")

        agentName = intent.getStringExtra("agent_name")
        agentPhone = intent.getStringExtra("agent_phone")
        // Runs after every field is read, because the guide view's actions later depend on those
        // values.
        initWidget()
    }

    private fun initWidget() {
        initToolBar()
        // The guide view is added first, so it is the bottom layer that the waiting, fail and
        // standard views cover.
        toFaceVerifyGuide()
    }

    private fun initToolBar() {
        iv_back_tpsl.setOnClickListener { onBackPressed() }
        iv_center_tpsl.showVisibility(false)
        tv_title_tpsl.run {
            this.showVisibility()
            text = "人脸认证"
        }
        iv_right_tpsl.showVisibility(false)
    }

    override fun createPresenter(): IFaceVerifyPresenter {
        return FaceVerifyPresenter(this)
    }

    private fun toFaceVerifyGuide() {
        faceVerifyGuideView = FaceVerifyGuideView(this).apply {
            setOnFaceVerifyGuideActionListener(this@FaceVerifyActivity)
        }
        fl_content_tpsl.addView(faceVerifyGuideView, MATCH_PARENT)
    }

    private fun showVideoUploadDialog(fileLength: Long) {
        // The cancel listener is empty, so cancelling keeps the current screen and uploads
        // nothing, while confirming starts verifyFace.
        VideoUploadDialog.Builder().setContext(this)
            .setMessage("视频大约${fileLength.toMB()}Mb，在移动网络环境下上传会产生有机流量，确认继续？")
            .setOnConfirmListener {
                verifyFace()
            }.setOnCancelListener {

            }.build().apply {
                // Cannot be dismissed by an outside touch, so the user has to choose confirm or
                // cancel.
                setCanceledOnTouchOutside(false)
                show()
            }
    }

    private fun verifyFace() {
        val id = sessionId
        if (id == null) {
            showMessage("参数为空")
            return
        }

        // The location may be null, and then null latitude and longitude go to the presenter
        // instead of stopping the request.
        val location = LocationUtils.getLocation(applicationContext)
        // The waiting view covers the guide while the presenter works, and verifyFaceFail removes
        // it again.
        faceVerifyWaitingView = FaceVerifyWaitingView(this)
        fl_content_tpsl.addView(faceVerifyWaitingView, MATCH_PARENT)
        // The agent travels as a JSON string built by Gson, while the session id and file path are
        // passed as they are.
        presenter.verifyFace(
            id,
            Gson().toJson(verifyAgent),
            filePath,
            location?.latitude,
            location?.longitude
        )
    }

    /**
     * Used for both the first send and resends, and isResend passes straight to the presenter; the
     * request carries the current time in epoch milliseconds as a string.
     */
    private fun sendSMS(isResend: Boolean = false) {
        val id = sessionId
        val agent = verifyAgent
        if (id == null || agent == null) {
            showMessage("参数为空")
            return
        }
        presenter.sendSMS(
            id,
            SendSMSRequest(System.currentTimeMillis().toString(), agent),
            isResend = isResend
        )
    }

    /**
     * Forwards the policy, role and document settings plus the session id and QR code; unlike
     * toMeeting it sends no room, user or slide extras.
     */
    private fun toRecord() {
        val intent = Intent(this, RecordActivity::class.java)
        intent.putStringArrayListExtra("policy_num_list", policyNumList)
        intent.putExtra("dir_path", dirPath)
        intent.putExtra("from", from)
        intent.putParcelableArrayListExtra("id_num", roles)
        intent.putExtra("scan_date_time", scanDateTime)
        intent.putExtra("page_from", pageFrom)
        intent.putExtra("applicant_name", appntName)
        intent.putExtra("applicant_gender", appntGender)
        intent.putExtra("record_type", recordType)
        intent.putExtra("docShow_config", docShowConfig)
        intent.putExtra("watermark_config", watermarkConfig)
        intent.putExtra("force_read_config", forceReadConfig)
        intent.putExtra("appnt_insured_verify", appntInsuredVerifyQrcode)
        intent.putExtra("session_id", sessionId)
        startActivity(intent)
    }

    private fun toMeeting() {
        // Login is asynchronous, and the meeting intent is built only inside the callback when the
        // code is 0; any other code shows the returned message.
        TRTCMeeting.sharedInstance(this).login(sdkAppId, userId, userSign) { code, msg ->
            if (code == 0) {
                val intent = Intent(this, MeetingActivity::class.java)
                intent.putStringArrayListExtra("policy_num_list", policyNumList)
                intent.putExtra("dir_path", dirPath)
                intent.putExtra("from", from)
                intent.putExtra("page_from", pageFrom)
                intent.putParcelableArrayListExtra("id_num", roles)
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
                startActivity(intent)
            } else {
                showMessage("会议进入失败: $msg")
            }
        }
    }

    // 开始录制
    private fun startRecord() {
        // localRecord from the intent picks the path: true records locally in RecordActivity,
        // false joins the meeting.
        if (localRecord) {
            toRecord()
        } else {
            toMeeting()
        }
    }

    /**
     * The waiting view is not removed because the activity finishes right after recording starts.
     */
    override fun verifyFaceSucc() {
        startRecord()
        finish()
    }

    override fun verifyFaceFail(message: String) {
        // Swaps the waiting view for a new fail view; the message argument is not shown here.
        fl_content_tpsl.removeView(faceVerifyWaitingView)
        faceVerifyFailView = FaceVerifyFailView(this)
            .apply {
                setSMSAvailable(smsVerifyAvailable)
                setOnFaceVerifyListener(this@FaceVerifyActivity)
            }
        fl_content_tpsl.addView(faceVerifyFailView, MATCH_PARENT)
    }

    /**
     * A retry relaunches the recorder, and the new result goes through onActivityResult and the
     * upload dialog again.
     */
    override fun onRetryListener() {
        onStartFaceVerify()
    }

    override fun onSkipListener() {}

    override fun onSendSmsListener() {
        sendSMS(isResend = false)
    }

    override fun sendSMSSucc() {
        // Builds the dialog only on the first success, so the listeners below are attached once
        // and keep capturing this activity.
        if (smsVerifyDialog == null) {
            smsVerifyDialog = SmsVerifyDialog.Builder().setContext(this)
                .setPhoneNum(verifyAgent?.cellphone)
                .setOnResendSmsListener { sendSMS(true) }
                .setOnVerifySuccListener {
                    // 短信验证成功
                    startRecord()
                    finish()
                }
                .setOnVerifyListener { code ->
                    val id = sessionId
                    val agent = verifyAgent
                    if (id == null || agent == null) {
                        showMessage("参数为空")
                        return@setOnVerifyListener
                    }
                    val location = LocationUtils.getLocation(applicationContext)
                    presenter.verifySMS(
                        id, VerifySMSRequest(
                            code,
                            System.currentTimeMillis().toString(),
                            agent,
                            location?.latitude,
                            location?.longitude
                        )
                    )
                }
                .build()
        }
        // Runs on every successful send, including resends, so the show and dismiss hooks are set
        // again before each show.
        smsVerifyDialog?.run {
            setCanceledOnTouchOutside(false)
            setOnShowListener { this.onShow() }
            setOnDismissListener { this.onDismiss() }
            show()
        }
    }

    override fun sendSMSFail(message: String) {
        showMessage(message)
    }

    /**
     * Only passes the outcome to the dialog; starting the recording lives in the success listener
     * given to the dialog builder.
     */
    override fun verifySMSSucc(response: VerifySMSResponse) {
        smsVerifyDialog?.onVerifySuccess()
    }

    override fun verifySMSFail(message: String) {
        smsVerifyDialog?.onVerifyFail()
    }

    override fun onStartFaceVerify() {
        val intent = Intent(this, FaceVerifyRecordActivity::class.java).apply {
            putExtra("agent_name", agentName)
            putExtra("agent_phone", agentPhone)
        }
        // The result comes back in onActivityResult under the same FACE_VERIFY_RECORD request
        // code.
        startActivityForResult(intent, RequestCode.FACE_VERIFY_RECORD)
    }

    override fun onBrowseRecordStandard() {
        // The standard view covers the current screen and changes the title, and
        // onRecordStandardConfirm removes it and restores the title.
        tv_title_tpsl.text = "视频录制规范"
        faceVerifyRecordStandardView = FaceVerifyRecordStandardView(this)
            .apply { setOnRecordStandardActionListener(this@FaceVerifyActivity) }
        fl_content_tpsl.addView(faceVerifyRecordStandardView, MATCH_PARENT)
    }

    override fun onRecordStandardConfirm() {
        fl_content_tpsl.removeView(faceVerifyRecordStandardView)
        tv_title_tpsl.text = "人脸认证"
    }

    override fun onBackPressed() {
        if (faceFrom == "pending") {
            // 从待办入口进入时，返回主界面
            val intent = Intent(this, MainTabActivity::class.java)
            // CLEAR_TOP brings an existing MainTabActivity forward and closes the activities above
            // it in the task, this one included.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        } else {
            super.onBackPressed()
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for other request codes, and results that are not OK, are ignored.
        if (requestCode == RequestCode.FACE_VERIFY_RECORD && resultCode == RESULT_OK) {
            data?.let {
                // The path comes from the recorder under "record_file_path"; the file must exist
                // on disk before any upload is offered.
                val filePath = it.getStringExtra("record_file_path")
                val file = File(filePath)
                if (!file.exists()) {
                    showMessage("视频文件不存在，请重新录制")
                    return
                }
                // Copies the local path into the field that verifyFace later sends to the
                // presenter.
                filePath?.run {
                    this@FaceVerifyActivity.filePath = filePath
                }
                // The file length in bytes goes to the dialog, which shows it converted with toMB.
                showVideoUploadDialog(file.length())
            }
        }
    }
}
