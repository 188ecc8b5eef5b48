/*
 * Shows the policies that one session will record together, collects an ID photo for the applicant
 * and for every insured, and then starts either a local recording or a remote meeting. Policy data
 * arrives through presenter callbacks: loadMainPolicyDetailSucc runs first, loadPolicyDetailSucc
 * runs for policies added through AddPolicyDialog, and getConfigSucc runs after a removal. Each of
 * these callbacks rebuilds policyList, its per-insured photo maps and the RTC, DOCSHOW, WATERMARK
 * and FORCEREAD config strings. Photos from the camera screen or the gallery are stored under
 * dirPath by certiCode and written back into headerItem and the maps, and those decide when the
 * record buttons become clickable. Starting a recording first asks the presenter for a verify
 * session or a room; the returned check type then leads through face or SMS verification before
 * RecordActivity, MeetingActivity or FaceVerifyActivity opens with a shared set of extras.
 */
package com.welremex.shdr_sdk.detail

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BaseMVPActivity
import com.welremex.shdr_sdk.detail.adapter.PolicyDetailAdapter
import com.welremex.shdr_sdk.detail.adapter.PolicyDetailItemDecoration
import com.welremex.shdr_sdk.detail.contract.IPolicyDetailPresenter
import com.welremex.shdr_sdk.detail.contract.IPolicyDetailView
import com.welremex.shdr_sdk.detail.contract.PolicyDetailPresenter
import com.welremex.shdr_sdk.detail.ui.AddPolicyDialog
import com.welremex.shdr_sdk.detail.ui.AddPolicyView
import com.welremex.shdr_sdk.dialog.AgentIdentityVerifyDialog
import com.welremex.shdr_sdk.dialog.BaseSelectDialog
import com.welremex.shdr_sdk.dialog.PictureSelectDialog
import com.welremex.shdr_sdk.dialog.SmsVerifyDialog
import com.welremex.shdr_sdk.dialog.WarningDialog
import com.welremex.shdr_sdk.extensions.setClickState
import com.welremex.shdr_sdk.extensions.showVisibility
import com.welremex.shdr_sdk.faceverify.FaceVerifyActivity
import com.welremex.shdr_sdk.photograph.IDPhotographyActivity
import com.welremex.shdr_sdk.record.RecordActivity
import com.welremex.shdr_sdk.rtc.MeetingActivity
import com.welremex.shdr_sdk.rtc.model.meeting.TRTCMeeting
import com.welremex.shdr_sdk.service.model.Applicant
import com.welremex.shdr_sdk.service.model.ConfigResponse
import com.welremex.shdr_sdk.service.model.CreateRoomRequest
import com.welremex.shdr_sdk.service.model.CreateRoomResponse
import com.welremex.shdr_sdk.service.model.Insured
import com.welremex.shdr_sdk.service.model.LocalVerifyResponse
import com.welremex.shdr_sdk.service.model.LocalVerifySessionRequest
import com.welremex.shdr_sdk.service.model.MeetingParticipant
import com.welremex.shdr_sdk.service.model.PolicyDetailItem
import com.welremex.shdr_sdk.service.model.PolicyListItem
import com.welremex.shdr_sdk.service.model.QRCode
import com.welremex.shdr_sdk.service.model.RtcConfig
import com.welremex.shdr_sdk.service.model.SendSMSRequest
import com.welremex.shdr_sdk.service.model.VerifyAgent
import com.welremex.shdr_sdk.service.model.VerifySMSRequest
import com.welremex.shdr_sdk.service.model.VerifySMSResponse
import com.welremex.shdr_sdk.utils.AgentVerifyType
import com.welremex.shdr_sdk.utils.ConfigUtils
import com.welremex.shdr_sdk.utils.Configs
import com.welremex.shdr_sdk.utils.FileUtils
import com.welremex.shdr_sdk.utils.LocationUtils
import com.welremex.shdr_sdk.utils.MappingUtils
import com.welremex.shdr_sdk.utils.StringUtils
import com.welremex.shdr_sdk.utils.UriUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * Acts as the IPolicyDetailView for PolicyDetailPresenter: each presenter request made here is
 * answered by one of the Succ or Fail overrides below, and that override runs the next step of the
 * flow.
 */
class PolicyDetailActivity :
    BaseMVPActivity<IPolicyDetailView, IPolicyDetailPresenter>(),
    IPolicyDetailView {

    companion object {
        /**
         * Request codes for the camera screen and for the gallery picker; onActivityResult uses
         * them to tell the two results apart.
         */
        const val TAKE_PICTURE_REQUEST = 256
        const val SYSTEM_PICTURE_REQUEST = 257
    }

    /**
     * Policies added through the add dialog. Each entry is moved here out of applicantList and is
     * moved back when its policy is removed.
     */
    private val selectedList = arrayListOf<PolicyListItem>()
    /**
     * Candidate policies offered by AddPolicyDialog; the list shrinks as policies are added and
     * grows back on removal.
     */
    private lateinit var applicantList: ArrayList<PolicyListItem>
    private var forceReadConfig: String? = null
    private var watermarkConfig: String? = null
    private var docShowConfig: String? = null
    /**
     * Set from the verify-session response and passed on to the recording and face-verify screens.
     */
    private var appntInsuredVerifyQrcode: QRCode? = null
    /**
     * True after a local verify session and false after a room is created; it decides whether a
     * finished SMS verification opens the recording or the meeting.
     */
    private var localRecord = true

    /**
     * Compared with "trial" to build the trial flag that is sent with every policy and config
     * request; it is also forwarded to the next screens.
     */
    private var from: String = "default"
    private var smsVerifyTipDialog: BaseSelectDialog? = null
    private var smsVerifyDialog: SmsVerifyDialog? = null
    /**
     * The Applicant or Insured whose ID photo is being taken. It is kept across recreation so that
     * a returned photo still goes to the right person.
     */
    private var payload: Parcelable? = null
    private var scanDateTime: String? = null
    private lateinit var appntName: String
    private var appntGender: Int = 0


    private var roomId = 0
    private var userId: String? = null
    private var userDocSliding = false
    private var dialog: AddPolicyDialog? = null
    private var pictureSelectDialog: PictureSelectDialog? = null
    private lateinit var removeDialog: WarningDialog
    private lateinit var removedItem: PolicyDetailItem
    private var agentVerifyDialog: AgentIdentityVerifyDialog? = null
    private var sessionId: String? = null
    private var verifyAgent: VerifyAgent? = null
    private var sdkAppId: Int = 0
    private var userSign: String? = null
    private var rtcConfig: String? = null
    /**
     * Policies recorded together. Each item's map links every insured to the Uri of their ID
     * photo, which is null until the photo is taken. The list stays null until
     * loadMainPolicyDetailSucc runs.
     */
    private var policyList: ArrayList<PolicyDetailItem>? = null
    private var mergeRecord = false
    /**
     * Together with allProducts, decides which product types can be merged; see
     * handleMergeRecordList.
     */
    private var mergeRecordProductLists: ArrayList<String>? = null
    private var allProducts = false
    /**
     * Product types that the last handleMergeRecordList run found not mergeable.
     */
    private var disAllowList: HashSet<String>? = null
    internal lateinit var recordType: String
    internal lateinit var configCodes: String
    private lateinit var dirPath: String
    private lateinit var applicantItem: PolicyListItem
    /**
     * Holds the applicant and the Uri of the applicant's photo; while that uri is null, both
     * record buttons stay disabled.
     */
    private lateinit var headerItem: PolicyDetailAdapter.HeaderItem
    private lateinit var adapter: PolicyDetailAdapter
    private var warningDialog: WarningDialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_policy_detail_activity_tpsl)
        // A missing applicant or applicant_list only shows a toast and stops setup, so no widget,
        // path or presenter request is prepared.
        applicantItem = intent.getParcelableExtra("applicant") ?: run {
            ToastUtils.showShort("保单信息为空")
            return
        }
        applicantList = intent.getParcelableArrayListExtra("applicant_list") ?: run {
            ToastUtils.showShort("applicantList为空")
            return
        }
        from = intent.getStringExtra("from") ?: "default"

        scanDateTime = intent.getStringExtra("scan_date_time")
        appntName = intent.getStringExtra("applicant_name") ?: ""

        appntGender = intent.getIntExtra("applicant_gender", 0)

        // record_type must be present; the !! throws otherwise.
        recordType = intent.getStringExtra("record_type")!!

        // Each session gets its own timestamped folder for ID photos, kept when the activity is
        // recreated. The recording, meeting and face-verify screens receive the same path.
        dirPath = savedInstanceState?.getString("dir_path")
            ?: "${getExternalFilesDir("")}/${System.currentTimeMillis()}"
        // Restoring payload lets a photo result that arrives after recreation still reach the
        // right person.
        payload = savedInstanceState?.getParcelable("payload")

        // One code string naming the four configs. It is sent with every load and config request,
        // so each reply carries the RTC, DOCSHOW, WATERMARK and FORCEREAD values.
        configCodes =
            ConfigUtils.generateConfigCodes("RTC", "DOCSHOW", "WATERMARK", "FORCEREAD")

        initWidget()

        // Loads only the opening policy; the reply arrives in loadMainPolicyDetailSucc or
        // loadMainPolicyDetailFail.
        presenter.loadMainPolicyDetail(
            arrayListOf(applicantItem.busiNum),
            recordType,
            configCodes,
            from == "trial"
        )
    }

    override fun createPresenter(): IPolicyDetailPresenter = PolicyDetailPresenter(this)

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The check is needed because onCreate can return before dirPath is assigned.
        if (::dirPath.isInitialized) outState.putString("dir_path", dirPath)
        outState.putParcelable("payload", payload)
    }

    private fun initWidget() {

        initToolbar()
        initRv()

        // The dialog is built once and reused; later candidate lists are pushed into it through
        // setPolicyList.
        findViewById<AddPolicyView>(R.id.add_policy_tpsl).setOnClickListener {
            if (dialog == null) {
                dialog = AddPolicyDialog.Builder()
                    .setContext(this)
                    .setPolicyList(applicantList)
                    .setOnConfirmListener(OnConfirmListenerImpl())
                    .build()
            }
            dialog?.show()
            dialog?.setCanceledOnTouchOutside(true)
        }
        // Adding is allowed only when other candidate policies exist and the opening policy is not
        // a customer-service policy.
        findViewById<AddPolicyView>(R.id.add_policy_tpsl).setClickState(applicantList.isNotEmpty() && !applicantItem.isCustomerService())


        findViewById<TextView>(R.id.tv_start_record_tpsl).setOnClickListener {
            onLocalRecord()
        }

        // Start stays disabled until every ID photo is present; see updateUIWhenIDPicChange.
        findViewById<TextView>(R.id.tv_start_record_tpsl).setClickState(false)

        findViewById<TextView>(R.id.tv_remote_record_tpsl).setOnClickListener {
            onRemoteRecord()
        }

    }

    private fun initToolbar() {

        findViewById<ImageView>(R.id.iv_back_tpsl).setOnClickListener {
            onBackPressed()
        }

        findViewById<ImageView>(R.id.iv_center_tpsl).visibility = View.GONE

        findViewById<ImageView>(R.id.iv_right_tpsl).visibility = View.GONE

        findViewById<TextView>(R.id.tv_title_tpsl).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_title_tpsl).setText("待录")

    }

    private fun initRv() {

        val context = this

        adapter = PolicyDetailAdapter(this)

        findViewById<RecyclerView>(R.id.rv_tpsl).adapter = adapter

        findViewById<RecyclerView>(R.id.rv_tpsl).layoutManager = LinearLayoutManager(context)

        findViewById<RecyclerView>(R.id.rv_tpsl).addItemDecoration(
            PolicyDetailItemDecoration(
                adapter,
                context
            )
        )

        // The adapter hands over the Applicant or Insured whose photo button was tapped; any other
        // type fails the cast.
        adapter.setOnTakePhotoListener {
            payload = if (it is Applicant) it else it as Insured
            onTakePicture()
        }

        adapter.setOnRemovePolicyListener {
            showRemoveDialog(it)
        }

        // The header shows the applicant from the opening policy, and its uri starts out empty.
        headerItem = PolicyDetailAdapter.HeaderItem(applicantItem.applicant)
        adapter.setHeaderItem(headerItem)

    }

    private fun onLocalRecord() {
        // Checks the files on disk under dirPath, not the Uris in the maps, so a photo whose file
        // has gone missing blocks recording.
        if (!checkAllIDPicExist()) {
            return
        }
        val policyNumList = arrayListOf<String>()
        policyList?.forEach {
            policyNumList.add(it.content.busiNum)
        }
        // The busiNums are joined by StringUtils.policyNum2Str and sent with the device id; the
        // reply arrives in getVerifySessionSucc or getVerifySessionFail.
        presenter.getVerifySession(
            LocalVerifySessionRequest(
                StringUtils.policyNum2Str(
                    policyNumList
                ), Configs.deviceId
            )
        )
    }

    private fun onRemoteRecord() {

        // Nothing can be recorded before the opening policy has loaded.
        policyList ?: return

        if (!checkAllIDPicExist()) {
            return
        }

        // The loading view is hidden in createRoomSucc, in createRoomFail, or after the meeting
        // login.
        showLoading("进入中...")
        val participantList = arrayListOf<MeetingParticipant>()

        val policyNumList = arrayListOf<String>()

        // 坐席信息
        policyList!![0].agent.let { agent ->
            participantList.add(
                MeetingParticipant(
                    1,
                    agent.name,
                    MappingUtils.mapGender(agent.gender),
                    agent.birthday,
                    null,
                    Configs.agentInfo.idNo
                )
            )
        }

        // 投保人
        applicantItem.applicant.let { applicant ->
            participantList.add(
                MeetingParticipant(
                    2, applicant.name, MappingUtils.mapGender(applicant.gender),
                    applicant.birthday, applicant.certiType, applicant.certiCode
                )
            )
        }

        // 被保人
        policyList?.let {
            // Insureds from all policies go into one HashSet, so a person insured by several
            // policies joins the room once, as judged by Insured's equals.
            val insuredSet = HashSet<Insured>()
            it.forEach { policy ->
                policy.map?.keys?.let { insureds ->
                    insureds.forEach { insured ->
                        insuredSet.add(insured)
                    }
                }
                // busiNums are collected in policyList order for the room request.
                policyNumList.add(policy.content.busiNum)
            }
            insuredSet.forEach { insured ->
                participantList.add(
                    MeetingParticipant(
                        3,
                        insured.name,
                        MappingUtils.mapGender(insured.gender),
                        insured.birthday,
                        insured.certiType,
                        insured.certiCode
                    )
                )
            }
        }

        // The agent code comes from Configs.agentInfo, not from the policy's agent.
        val agentCode = Configs.agentInfo.agentCode

        val busiNum =
            StringUtils.policyNum2Str(policyNumList)

        val request = CreateRoomRequest(
            agentCode, busiNum,
            participantList, recordType
        )

        // The reply arrives in createRoomSucc or createRoomFail.
        presenter.createRoom(request)

    }

    private fun onTakePicture() {

        // Built once. The listeners read payload at click time, so the same dialog serves every
        // person.
        if (pictureSelectDialog == null) {

            pictureSelectDialog = PictureSelectDialog.Builder()
                .setContext(this)
                .setOnTakePicListener {
                    val intent = Intent(
                        this,
                        IDPhotographyActivity::class.java
                    )
                    intent.putExtra("is_applicant", payload is Applicant)
                    // The camera screen writes to the same path that getIDPicPath gives this
                    // person and that checkAllIDPicExist later looks for.
                    intent.putExtra("file_path", getIDPicPath(payload))
                    startActivityForResult(
                        intent,
                        TAKE_PICTURE_REQUEST
                    )
                    pictureSelectDialog!!.dismiss()
                }
                .setOnSystemPicListener {
                    // The gallery result is copied into dirPath in onActivityResult, because only
                    // files there count for recording.
                    val intent = Intent(Intent.ACTION_PICK)
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                    startActivityForResult(
                        intent,
                        SYSTEM_PICTURE_REQUEST
                    )
                    pictureSelectDialog!!.dismiss()
                }
                .build()

        }

        pictureSelectDialog?.setCanceledOnTouchOutside(true)
        pictureSelectDialog?.show()

    }

    private fun showRemoveDialog(policyDetailItem: PolicyDetailItem) {
        // A new dialog is built on each call, so its confirm listener captures the policy being
        // removed.
        removeDialog = WarningDialog.Builder()
            .setContext(this)
            .setWarningText("移除后不能一同录制视频")
            .setQuestionText("是否移除?")
            .setIsConfirmSelected(false)
            .setOnConfirmListener {
                removeItem(policyDetailItem)
                removeDialog.dismiss()
            }
            .setOnCancelListener {
                removeDialog.dismiss()
            }
            .build()
        removeDialog.show()
        removeDialog.setCanceledOnTouchOutside(true)
    }

    private fun removeItem(policyDetailItem: PolicyDetailItem) {

        // Stored for getConfigSucc, which finishes the removal; if the config request fails,
        // nothing is removed.
        removedItem = policyDetailItem

        // The config is fetched for the remaining policies only; the policy leaves policyList
        // once the request succeeds.
        val remaining = ArrayList(policyList ?: arrayListOf())
        remaining.remove(policyDetailItem)

        presenter.getConfig(
            remaining,
            recordType,
            configCodes,
            from == "trial"
        )

    }

    /**
     * Removes every entry equal to the given item, not just the first one.
     */
    private fun iteratorRemoveItem(policyDetailItem: PolicyDetailItem) {


        policyList?.iterator()?.let {
            while (it.hasNext()) {
                val next = it.next()
                if (policyDetailItem == next) {
                    it.remove()
                }
            }
        }

    }

    /**
     * 删除多余图片文件
     */
    private fun deletePic(policyDetailItem: PolicyDetailItem) {
        policyDetailItem.map?.forEach { entry ->
            val key = entry.key
            // Entries without a photo have nothing to delete.
            val value = entry.value ?: return@forEach
            // The photo file is deleted only when the insured is not the applicant and no other
            // remaining policy holds a non-null Uri for the same insured key. Delete failures are
            // caught and only printed.
            var contains = false
            // The applicant's photo shares its path with any insured who has the same certiCode,
            // so that file is kept.
            if (key.certiCode == headerItem.applicant.certiCode) {
                contains = true
            }
            policyList?.filter { it != policyDetailItem }?.forEach { item ->
                item.map?.forEach { it2 ->
                    val k = it2.key
                    val v = it2.value
                    if (k == key && v != null) {
                        contains = true
                    }
                }
            }
            if (!contains) {
                //不包含相同人则删除
                try {
                    File(value.path!!).delete()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * 降序排序
     */
    private fun sortApplicantList() {
        // A single item or an empty list is left as it is; otherwise items with larger certiType
        // values come first in the add dialog.
        if (applicantList.size > 1) {
            applicantList.sortWith(compareByDescending<PolicyListItem> { it.applicant.certiType })
        }
    }

    /**
     * 显示坐席验证对话框
     */
    private fun showAgentVerifyDialog(checkType: Int, cellPhone: String?) {
        // FACE offers only face verification and SMS offers only SMS. BOTH offers face
        // verification, plus SMS if the agent has a cellphone.
        when (checkType) {
            AgentVerifyType.FACE -> {
                agentVerifyDialog = AgentIdentityVerifyDialog.Builder()
                    .setContext(this)
                    .setAgentName(verifyAgent?.name)
                    .smsVerifyAvailable(false)
                    .setOnFaceVerifyListener {
                        // The field is cleared in each listener so that the next call builds a
                        // fresh dialog.
                        agentVerifyDialog = null
                        toFaceVerify(false)
                    }.build()
            }
            AgentVerifyType.SMS -> {
                agentVerifyDialog = AgentIdentityVerifyDialog.Builder()
                    .setContext(this)
                    .setAgentName(verifyAgent?.name)
                    .faceVerifyAvailable(false)
                    .setOnSmsVerifyListener {
                        agentVerifyDialog = null
                        // With an empty phone number no code can be sent, so a tip is shown
                        // instead of calling sendSMS.
                        if (TextUtils.isEmpty(cellPhone)) {
                            showAgentSMSVerifyTipDialog()
                            return@setOnSmsVerifyListener
                        }
                        sendSMS()
                    }.build()
            }
            AgentVerifyType.BOTH -> {
                agentVerifyDialog = AgentIdentityVerifyDialog.Builder()
                    .setContext(this)
                    .setAgentName(verifyAgent?.name)
                    .smsVerifyAvailable(verifyAgent?.cellphone != null)
                    .setOnFaceVerifyListener {
                        agentVerifyDialog = null
                        // toFaceVerify is told whether SMS can serve as the alternative.
                        toFaceVerify(verifyAgent?.cellphone != null)
                    }
                    .setOnSmsVerifyListener {
                        agentVerifyDialog = null
                        if (TextUtils.isEmpty(cellPhone)) {
                            showAgentSMSVerifyTipDialog()
                            return@setOnSmsVerifyListener
                        }
                        sendSMS()
                    }
                    .build()
            }
        }
        // Tapping outside does not close it; the agent must pick a verification method.
        agentVerifyDialog?.setCanceledOnTouchOutside(false)
        agentVerifyDialog?.show()
    }

    private fun showAgentSMSVerifyTipDialog() {
        // The tip dialog is kept until it is confirmed and then dropped, so it is rebuilt the next
        // time it is shown.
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

    override fun onRestart() {
        super.onRestart()
        // Rebinds every row when the user comes back from another screen.
        adapter.notifyDataSetChanged()
    }

    private fun sendSMS(isRetry: Boolean = false) {

        // Both values come from createRoomSucc or getVerifySessionSucc; without them no request is
        // sent.
        if (sessionId == null || verifyAgent == null) {
            showMessage("参数为空")
            return
        }

        // The timestamp is in epoch milliseconds, as a string.
        val timestamp = System.currentTimeMillis().toString()
        // isRetry is true only for the resend button in the SMS dialog; the reply arrives in
        // sendSMSSucc or sendSMSFail.
        presenter.sendSMS(
            sessionId!!,
            SendSMSRequest(
                timestamp,
                verifyAgent!!
            ),
            isRetry
        )

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than OK, and unknown request codes, are ignored; payload was set before
        // the picker opened.
        when {
            requestCode == TAKE_PICTURE_REQUEST && resultCode == Activity.RESULT_OK -> {
                // The camera screen returns the photo's Uri under id_picture_path.
                updateUIWhenIDPicChange(data?.getParcelableExtra("id_picture_path"), payload)
            }
            requestCode == SYSTEM_PICTURE_REQUEST && resultCode == Activity.RESULT_OK -> {
                // A null Uri comes back when the gallery file cannot be resolved or copied.
                val picUri = copyFromAlbum(payload, data?.data)
                if (picUri == null) {
                    showMessage("图片读取失败")
                } else {
                    updateUIWhenIDPicChange(picUri, payload)
                }
            }
        }
    }

    /**
     * 从相册复制到指定路径
     * @param payload 被保人/投保人
     * @param uri 图片的Uri
     * @return 最终保存的路径
     */
    private fun copyFromAlbum(payload: Any?, uri: Uri?): Uri? {

        // Returns null without touching any file when the person or the picked image is missing.
        payload ?: return null
        uri ?: return null

        var fos: FileOutputStream? = null
        var fis: FileInputStream? = null
        try {

            //保存路径
            val picPath = getIDPicPath(payload)

            val picFile = File(picPath)

            val picDir = picFile.parentFile

            if (picDir != null && !picDir.exists()) {
                picDir.mkdirs()
            }

            //读取原文件路径
            val imgPath = UriUtils.uri2FilePath(this, uri) ?: return null

            fis = FileInputStream(imgPath)

            //delete file if exist
            if (picFile.exists()) {
                // The target is removed first so that an older photo of this person is fully
                // replaced.
                picFile.delete()
            }

            fos = FileOutputStream(picPath)

            val buffer = ByteArray(2048)
            // Copies in 2048-byte chunks until read returns -1. For example, a 5000-byte image is
            // copied in reads of 2048, 2048 and 904 bytes.
            var rc: Int = fis.read(buffer, 0, buffer.size)
            while (rc >= 0) {
                fos.write(buffer, 0, rc)
                rc = fis.read(buffer, 0, buffer.size)
            }

            // The maps and the header store the Uri of the copy, not the gallery Uri.
            return Uri.fromFile(picFile)

        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                fos?.close()
                fis?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        // Reached only after an exception has been printed.
        return null

    }

    /**
     * 设置简单的初始UIMap
     * 证件持照为null
     */
    private fun setUriMap() {

        val map = HashSet<Insured>()

        // The set is reused and cleared for each policy, so each map gets only that policy's
        // insureds.
        policyList?.forEach {
            map.clear()
            // Customer-service policies list only the insureds of products whose isNewRisk_2 is
            // true.
            if (it.isCustomerService()) {
                it.content.products.filter { product ->
                    product.isNewRisk_2
                }.forEach { product ->
                    map.add(product.insured)
                }
            } else {
                it.content.products.forEach { product ->
                    map.add(product.insured)
                }
            }
            // Maps that already exist keep their photos; only a policy without a map gets one,
            // with every insured set to null. Two products with the same insured give one key.
            if (it.map == null) {
                it.map = hashMapOf()
                for (key in map) {
                    it.map?.put(key, null)
                }
            }
        }

    }

    /**
     * only when the applicant pic and all insured pics are complete
     */
    private fun showStartRecord(): Boolean {
        var isPicCompleted = true
        // A null or empty policyList leaves the result to the header alone. For example, a header
        // photo plus one policy with insured A photographed and B still null gives false.
        policyList?.forEach {
            it.map?.let { map ->
                map.forEach { entry ->
                    val matchId = entry.value != null
                    if (!matchId) {
                        isPicCompleted = false
                    }
                }
            }
        }
        return headerItem.uri != null && isPicCompleted
    }

    private fun showWarningDialog() {
        // Looks for any insured photo; the labelled break stops at the first one found.
        var isPicAdded = false
        policyList?.let {
            loop@
            for (policyItem in it) {
                val map = policyItem.map ?: continue
                for ((_, uri) in map) {
                    if (uri != null) {
                        isPicAdded = true
                        break@loop
                    }
                }
            }
        }
        // With no photo at all there is nothing to lose, so the screen closes without asking.
        if (headerItem.uri == null && !isPicAdded) {
            super.onBackPressed()
            return
        }
        if (warningDialog == null) {
            warningDialog = WarningDialog.Builder().setContext(this)
                .setWarningText("退出将不保存已添加内容")
                .setQuestionText("是否退出?")
                .setIsConfirmSelected(true)
                .setOnConfirmListener {
                    //删除新建文件夹
                    if (File(dirPath).exists()) {
                        // Confirming removes the whole session folder, including photos already
                        // copied there.
                        if (!FileUtils.delete(dirPath)) {
                            showMessage("删除文件夹失败")
                        }
                    }
                    // super here bypasses the override below, which would only show this dialog
                    // again.
                    super.onBackPressed()
                }
                .setOnCancelListener {
                    warningDialog!!.dismiss()
                }.build()
        }
        warningDialog?.show()
        warningDialog?.setCanceledOnTouchOutside(true)
    }

    /**
     * 图片路径刷新
     */
    private fun updateUIWhenIDPicChange(imgUri: Uri?, payload: Parcelable?) {

        // An applicant photo also fills every insured entry that has the applicant's certiCode,
        // since both share one file path.
        if (payload is Applicant) {
            headerItem.uri = imgUri
            policyList?.forEach {
                it.map?.forEach { entry ->
                    val key = entry.key
                    if (headerItem.applicant.certiCode == entry.key.certiCode) {
                        it.map?.put(key, imgUri)
                    }
                }
            }
            adapter.setHeaderItem(headerItem)
        } else {
            val insured = payload as Insured
            // The reverse case: an insured who is also the applicant updates the header too.
            if (insured.certiCode == headerItem.applicant.certiCode) {
                headerItem.uri = imgUri
            }
            policyList?.forEach {
                // Every policy that insures this person gets the photo, matched by Insured's
                // equals.
                if (it.map?.containsKey(insured) == true) {
                    it.map?.put(insured, imgUri)
                }
            }
            adapter.setPolicyList(policyList)
        }
        val isStartRecordAvailable = showStartRecord()
        findViewById<TextView>(R.id.tv_start_record_tpsl).setClickState(isStartRecordAvailable)
        // Remote recording needs all photos and exactly one policy. With two policies, only local
        // recording is enabled.
        findViewById<TextView>(R.id.tv_remote_record_tpsl).setClickState(policyList?.size == 1 && isStartRecordAvailable)
    }

    private fun checkAllIDPicExist(): Boolean {
        // 投保人
        val applicantPicPath = getIDPicPath(applicantItem.applicant)
        // The first missing photo ends the check with a message naming that person.
        if (!FileUtils.fileExist(applicantPicPath)) {
            showMessage("请从新拍摄上传投保人 ${applicantItem.applicant.name} 的证件照片")
            return false
        }
        policyList?.forEach {
            it.map?.forEach { entry ->
                val insured = entry.key
                val insuredPicPath = getIDPicPath(insured)
                if (!FileUtils.fileExist(insuredPicPath)) {
                    showMessage("请从新拍摄上传被保人 ${insured.name} 的证件照片")
                    // This return leaves checkAllIDPicExist itself, because forEach is inline.
                    return false
                }
            }
        }
        return true
    }

    private fun getIDPicPath(payload: Any?): String {
        // The file name depends only on certiCode, through StringUtils.decode2MD5, so the same
        // person has one file whatever role they hold. A payload that is neither an Applicant nor
        // an Insured fails the cast.
        val fileName = if (payload is Applicant)
            StringUtils.decode2MD5(payload.certiCode)
        else StringUtils.decode2MD5((payload as Insured).certiCode)
        return "$dirPath/$fileName.jpg"
    }

    private fun handleMergeRecordList(
        policyList: ArrayList<PolicyDetailItem>,
        selectedList: ArrayList<PolicyListItem>? = null,
        needRemove: Boolean = false
    ) {

        // disAllowList is reset on each call, so it reflects only the list passed in.
        if (disAllowList == null) {
            disAllowList = hashSetOf()
        } else {
            disAllowList?.clear()
        }


        policyList.forEach { item ->

            var isMergeEnable = true

            item.content.products.forEach { product ->
                if (mergeRecordProductLists?.contains(product.type) == allProducts) {
                    disAllowList?.add(product.type)
                    isMergeEnable = false
                }
            }

            // Without needRemove, only disAllowList is filled. With it, a policy holding any
            // blocked product is skipped entirely.
            if (!needRemove || !isMergeEnable) return@forEach

            // 删除处理
            this.policyList?.add(item)
            // Matching picks move from applicantList to selectedList, so the add dialog stops
            // offering them.
            selectedList?.filter { selected -> selected.busiNum == item.content.busiNum }?.forEach {

                this.selectedList.add(it)
                applicantList.remove(it)
            }

        }

    }

    private fun rtcIconAdapt() {
        // Callers make sure rtcConfig is non-null; the parsed config's on flag shows or hides the
        // button.
        findViewById<TextView>(R.id.tv_remote_record_tpsl)
            .showVisibility(
                Gson().fromJson(rtcConfig, RtcConfig::class.java).on
            )
    }

    override fun getConfigSucc(response: ConfigResponse) {

        // deletePic compares removedItem only against the policies that remain.
        deletePic(removedItem)

        iteratorRemoveItem(removedItem)

        policyList?.remove(removedItem)

        adapter.setPolicyList(policyList)
        // A policy has just left, so adding is possible again.
        findViewById<AddPolicyView>(R.id.add_policy_tpsl).setClickState(true)

        // The removed policy's pick goes back to applicantList and to the dialog. The break right
        // after the removal stops the loop from continuing over the changed list.
        for (item in selectedList) {
            if (item.busiNum == removedItem.content.busiNum) {
                applicantList.add(item)
                selectedList.remove(item)
                item.isSelected = false
                // sort
                sortApplicantList()
                dialog?.setPolicyList(applicantList)
                break
            }
        }

        // Removal can complete the photo set, for example when the removed policy was the only one
        // still missing a photo, so Start is re-checked; it is never disabled here.
        if (showStartRecord()) {
            findViewById<TextView>(R.id.tv_start_record_tpsl).setClickState(true)
        }

        // Config values are replaced by those for the remaining policies. When the RTC value is
        // missing, the other three keep their previous values.
        rtcConfig = ConfigUtils.parseConfigValue("RTC", response.dataItems)
        if (rtcConfig == null) {
            getConfigFail("get rtcConfig fail")
            return
        }
        rtcIconAdapt()

        findViewById<TextView>(R.id.tv_remote_record_tpsl).setClickState(policyList?.size == 1 && showStartRecord())

        docShowConfig = ConfigUtils.parseConfigValue("DOCSHOW", response.dataItems)
        watermarkConfig = ConfigUtils.parseConfigValue("WATERMARK", response.dataItems)
        forceReadConfig = ConfigUtils.parseConfigValue("FORCEREAD", response.dataItems)

    }

    override fun getConfigFail(message: String?) {
        showMessage(message ?: "")
    }

    override fun loadPolicyDetailSucc(
        list: ArrayList<PolicyDetailItem>,
        selectedList: ArrayList<PolicyListItem>,
        response: ConfigResponse
    ) {

        // Appends the mergeable new policies to policyList and moves their picks out of
        // applicantList.
        handleMergeRecordList(list, selectedList, true)

        if (disAllowList?.isNotEmpty() == true) {
            // The text form of the set names the blocked types, for example "[A, B] 产品暂不支持合并录制".
            showMessage("$disAllowList 产品暂不支持合并录制")
        }

        // The add button stays usable while candidates remain.
        if (applicantList.size == 0) {
            findViewById<AddPolicyView>(R.id.add_policy_tpsl).setClickState(false)
        } else {
            findViewById<AddPolicyView>(R.id.add_policy_tpsl).setClickState(true)
            dialog?.setPolicyList(applicantList)
        }

        // Photos of earlier policies stay. In a new policy's map every insured starts as null,
        // even one who has already been photographed.
        setUriMap()

        adapter.setPolicyList(policyList)
        // Added policies can bring insureds without photos, so Start is re-evaluated.
        findViewById<TextView>(R.id.tv_start_record_tpsl).setClickState(showStartRecord())

        rtcConfig = ConfigUtils.parseConfigValue("RTC", response.dataItems)
        if (rtcConfig == null) {
            loadPolicyDetailFail("get rtcConfig fail")
            return
        }
        rtcIconAdapt()

        findViewById<TextView>(R.id.tv_remote_record_tpsl).setClickState(policyList?.size == 1 && showStartRecord())


        docShowConfig = ConfigUtils.parseConfigValue("DOCSHOW", response.dataItems)
        watermarkConfig = ConfigUtils.parseConfigValue("WATERMARK", response.dataItems)
        forceReadConfig = ConfigUtils.parseConfigValue("FORCEREAD", response.dataItems)

    }

    override fun loadPolicyDetailFail(message: String?) {
        showMessage(message ?: "")
    }

    override fun loadMainPolicyDetailSucc(
        list: ArrayList<PolicyDetailItem>,
        response: ConfigResponse
    ) {

        // Without merge settings, policyList stays null and nothing below runs.
        if (Configs.multiInOneParams == null) {
            ToastUtils.showShort("合并录制配置信息未配置，请先配置")
            return
        }

        // allProducts and exceptProducts feed handleMergeRecordList; on decides whether adding
        // policies is offered at all.
        Configs.multiInOneParams?.let { params ->
            policyList = list
            allProducts = params.allProducts
            mergeRecordProductLists = params.exceptProducts
            mergeRecord = params.on
        }

        findViewById<AddPolicyView>(R.id.add_policy_tpsl).showVisibility(mergeRecord)

        if (mergeRecord) {

            // Only collects the blocked types here, because the opening policy is already in
            // policyList.
            handleMergeRecordList(list)

            if (disAllowList?.isNotEmpty() == true) {
                // If the opening policy holds a blocked product, nothing can be added to it.
                findViewById<AddPolicyView>(R.id.add_policy_tpsl).setClickState(false)
            }

        }

        setUriMap()

        adapter.setPolicyList(policyList)
        // No photos exist yet, so both record buttons start disabled.
        findViewById<TextView>(R.id.tv_start_record_tpsl).setClickState(false)

        rtcConfig = ConfigUtils.parseConfigValue("RTC", response.dataItems)
        if (rtcConfig == null) {
            loadMainPolicyDetailFail("get rtcConfig fail")
            return
        }
        rtcIconAdapt()

        findViewById<TextView>(R.id.tv_remote_record_tpsl).setClickState(false)

        docShowConfig = ConfigUtils.parseConfigValue("DOCSHOW", response.dataItems)
        watermarkConfig = ConfigUtils.parseConfigValue("WATERMARK", response.dataItems)
        forceReadConfig = ConfigUtils.parseConfigValue("FORCEREAD", response.dataItems)

    }

    override fun loadMainPolicyDetailFail(message: String?) {
        showMessage(message ?: "")
    }

    override fun createRoomSucc(response: CreateRoomResponse) {
        hideLoading()
        roomId = response.roomId
        userId = response.userId
        userDocSliding = response.userDocSliding
        sdkAppId = response.sdkAppId
        userSign = response.userSign
        // Marks the flow as remote, so a successful SMS verification leads to toMeeting.
        localRecord = false
        // NO_CHECK skips agent verification; otherwise the session and the agent are kept for the
        // SMS or face path.
        if (response.checkType == AgentVerifyType.NO_CHECK) {
            toMeeting()
        } else {
            sessionId = response.identityCheckSession
            verifyAgent = response.agentInfo
            showAgentVerifyDialog(response.checkType, verifyAgent?.cellphone)
        }

    }

    override fun createRoomFail(message: String?) {
        hideLoading()
        showMessage("会议进入失败: $message")
    }

    override fun sendSMSSucc() {

        // Built once; later sends, including resends, reuse the same dialog.
        if (smsVerifyDialog == null) {
            smsVerifyDialog = SmsVerifyDialog.Builder()
                .setContext(this)
                .setPhoneNum(verifyAgent?.cellphone)
                .setOnResendSmsListener {
                    sendSMS(true)
                }
                .setOnVerifySuccListener {
                    // localRecord decides whether the verified agent continues to the recording or
                    // to the meeting.
                    if (localRecord) {
                        toRecord()
                    } else {
                        toMeeting()
                    }
                }
                .setOnVerifyListener { code ->
                    if (sessionId == null || verifyAgent == null) {
                        showMessage("参数为空")
                        return@setOnVerifyListener
                    }
                    val applicationContext = applicationContext
                    // The location may be null, in which case latitude and longitude are sent as
                    // null.
                    val location = LocationUtils.getLocation(applicationContext)
                    // The result comes back through verifySMSSucc or verifySMSFail, which pass it
                    // to this dialog.
                    presenter.verifySMS(
                        sessionId!!,
                        VerifySMSRequest(
                            code, System.currentTimeMillis().toString(),
                            verifyAgent!!,
                            location?.latitude, location?.longitude
                        )
                    )
                }
                .build()
        }

        smsVerifyDialog?.apply {
            setCanceledOnTouchOutside(false)
            // The show and dismiss listeners are set on every showing and forward to the dialog's
            // own onShow and onDismiss.
            setOnShowListener {
                this.onShow()
            }
            setOnDismissListener {
                this.onDismiss()
            }
            show()
        }

    }

    override fun sendSMSFail(message: String?) {
        showMessage(message ?: "")
    }

    override fun verifySMSSucc(response: VerifySMSResponse) {
        smsVerifyDialog?.onVerifySuccess()
    }

    override fun verifySMSFail(message: String?) {
        smsVerifyDialog?.onVerifyFail()
    }

    override fun getVerifySessionSucc(response: LocalVerifyResponse) {

        appntInsuredVerifyQrcode = response.appntInsuredCheckQrcodeInfo
        sessionId = response.identityCheckSession
        // Marks the flow as local, so a successful SMS verification leads to toRecord.
        localRecord = true

        // An agent who is already verified, or a NO_CHECK type, goes straight to recording;
        // otherwise agentCheckInfo must be present.
        if (response.agentVerifySucc()) {
            toRecord()
        } else {
            val checkType = response.agentCheckInfo!!.checkType
            if (checkType == AgentVerifyType.NO_CHECK)
                toRecord()
            else {
                verifyAgent = response.agentCheckInfo!!.checkPerson
                showAgentVerifyDialog(checkType, verifyAgent?.cellphone)
            }
        }

    }

    override fun getVerifySessionFail(message: String?) {
        showMessage(message ?: "")
    }

    private fun toRecord() {

        val policyNumArrayList = arrayListOf<String>()

        // Role 2 is used for the applicant, who is listed first, and role 3 for each insured.
        val idArrayList = arrayListOf<RoleEntity>().apply {
            add(RoleEntity(2, applicantItem.applicant.certiCode, applicantItem.applicant.name))
        }

        // A set, so an insured found in several policies is listed once, as judged by RoleEntity's
        // equals.
        val idSet = HashSet<RoleEntity>()

        policyList?.forEach {
            policyNumArrayList.add(it.content.busiNum)
            it.map?.forEach { entry ->
                idSet.add(RoleEntity(3, entry.key.certiCode, entry.key.name))
            }
        }

        idArrayList.addAll(idSet)

        // The applicant's birthday is taken from the first policy, or is null when there is none.
        val birthday = if (policyList != null && policyList!!.size > 0) {
            val detailItem = policyList!![0]
            detailItem.content?.applicant?.birthday
        } else null

        val intent = Intent(this, RecordActivity::class.java)
        intent.putStringArrayListExtra("policy_num_list", policyNumArrayList)
        // dir_path points the recording at the folder that holds the ID photos.
        intent.putExtra("dir_path", dirPath)
        intent.putExtra("from",  from)
        intent.putParcelableArrayListExtra("id_num", idArrayList)
        intent.putExtra("scan_date_time", scanDateTime)
        intent.putExtra("page_from", "detail")
        intent.putExtra("applicant_name", appntName)
        intent.putExtra("applicant_gender", appntGender)
        intent.putExtra("record_type", recordType)
        intent.putExtra("docShow_config", docShowConfig)
        intent.putExtra("watermark_config", watermarkConfig)
        intent.putExtra("force_read_config", forceReadConfig)
        intent.putExtra("applicant_birthday", birthday)
        // 二维码验证数据
        intent.putExtra("appnt_insured_verify", appntInsuredVerifyQrcode)
        intent.putExtra("session_id", sessionId)
        startActivity(intent)

    }

    private fun toMeeting() {
        // Logs in to the meeting SDK with the credentials from createRoomSucc. Code 0 means
        // success; any other code is reported through createRoomFail.
        TRTCMeeting.sharedInstance(this)
            .login(sdkAppId, userId, userSign) { code, desc ->
                if (code == 0) {

                    hideLoading()

                    val policyNumArrayList = arrayListOf<String>()

                    // The same role list as in toRecord: the applicant first with role 2, then the
                    // deduplicated insureds with role 3.
                    val idArrayList = arrayListOf<RoleEntity>().apply {
                        add(RoleEntity(2, applicantItem.applicant.certiCode, applicantItem.applicant.name))
                    }

                    val idSet = HashSet<RoleEntity>()

                    policyList?.forEach {
                        policyNumArrayList.add(it.content.busiNum)
                        it.map?.forEach { entry ->
                            idSet.add(RoleEntity(3, entry.key.certiCode, entry.key.name))
                        }
                    }

                    idArrayList.addAll(idSet)

                    val birthday = if (policyList != null && policyList!!.size > 0) {
                        val detailItem = policyList!![0]
                        detailItem.content?.applicant?.birthday
                    } else null

                    val intent = Intent(this, MeetingActivity::class.java)
                    intent.putStringArrayListExtra("policy_num_list", policyNumArrayList)
                    intent.putExtra("dir_path", dirPath)
                    intent.putExtra("from",  from)
                    intent.putParcelableArrayListExtra("id_num", idArrayList)
                    intent.putExtra("scan_date_time", scanDateTime)
                    intent.putExtra("applicant_name", appntName)
                    intent.putExtra("applicant_gender", appntGender)
                    intent.putExtra("record_type", recordType)
                    // roomId, userId and customer_slide come from createRoomSucc.
                    intent.putExtra("roomId", roomId)
                    intent.putExtra("userId", userId)
                    intent.putExtra("customer_slide", userDocSliding)
                    intent.putExtra("docShow_config", docShowConfig)
                    intent.putExtra("watermark_config", watermarkConfig)
                    intent.putExtra("force_read_config", forceReadConfig)
                    intent.putExtra("applicant_birthday", birthday)
                    startActivity(intent)


                } else {
                    createRoomFail(desc)
                }
            }


    }

    private fun toFaceVerify(isChangeToSms: Boolean) {

        val policyNumArrayList = arrayListOf<String>()

        val idArrayList = arrayListOf<RoleEntity>().apply {
            add(RoleEntity(2, applicantItem.applicant.certiCode, applicantItem.applicant.name))
        }

        val idSet = HashSet<RoleEntity>()

        policyList?.forEach {
            policyNumArrayList.add(it.content.busiNum)
            it.map?.forEach { entry ->
                idSet.add(RoleEntity(3, entry.key.certiCode, entry.key.name))
            }
        }

        idArrayList.addAll(idSet)

        // Carries the extras of both the recording path and the meeting path, plus local_record,
        // which tells which of the two was started here.
        val intent = Intent(this, FaceVerifyActivity::class.java)
        intent.putStringArrayListExtra("policy_num_list", policyNumArrayList)
        intent.putExtra("dir_path", dirPath)
        intent.putExtra("from",  from)
        intent.putParcelableArrayListExtra("id_num", idArrayList)
        intent.putExtra("page_from", "detail")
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
        // Tells the face-verify screen whether SMS may be offered instead.
        intent.putExtra("sms_available", isChangeToSms)
        intent.putExtra("local_record", localRecord)
        intent.putExtra("sdk_appid", sdkAppId)
        intent.putExtra("user_sign", userSign)
        intent.putExtra("appnt_insured_verify", appntInsuredVerifyQrcode)
        intent.putExtra("agent_name", verifyAgent?.name)
        intent.putExtra("agent_phone", verifyAgent?.cellphone)

        startActivity(intent)

    }

    override fun onBackPressed() {
        // Back always goes through showWarningDialog, which decides whether to ask before leaving.
        showWarningDialog()
    }

    /**
     * Receives the policies picked in AddPolicyDialog and asks the presenter to load them.
     */
    private inner class OnConfirmListenerImpl : AddPolicyDialog.OnConfirmListener {
        override fun onConfirm(selectedList: ArrayList<PolicyListItem>) {
            // Ignored until the opening policy has loaded.
            policyList ?: return
            // A copy: the dialog's selection is its adapter's list, which the dialog clears when it
            // is refreshed. loadPolicyDetailSucc moves the mergeable ones out of applicantList.
            presenter.loadPolicyDetail(ArrayList(selectedList), recordType, configCodes, from == "trial")
        }

    }

}
