/*
 * Runs the policy rectification screen. It reads contract and applicant data from the launching
 * intent, records a fresh per-contract video directory in MMKV, and hosts a two-tab pager of check
 * results and policy details. The policy-detail fragment callback stores the policy list and
 * config strings, which the record and remote-meeting buttons depend on. Each button goes through
 * the presenter (verify session or room creation). The success callback then opens RecordActivity
 * or MeetingActivity directly, or first shows an agent identity dialog that leads to face or SMS
 * verification. The localRecord flag, set by whichever callback ran last, decides where a
 * successful SMS check leads.
 */
package com.welremex.shdr_sdk.rectify

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import com.bumptech.glide.Glide
import com.example.common.bean.LocalVideoData
import com.example.common.bean.LocalVideoItemData
import com.example.common.utils.MMKVUtil
import com.google.gson.Gson
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BaseMVPActivity
import com.welremex.shdr_sdk.detail.RoleEntity
import com.welremex.shdr_sdk.dialog.AgentIdentityVerifyDialog
import com.welremex.shdr_sdk.dialog.BaseSelectDialog
import com.welremex.shdr_sdk.dialog.SmsVerifyDialog
import com.welremex.shdr_sdk.extensions.setClickState
import com.welremex.shdr_sdk.extensions.showVisibility
import com.welremex.shdr_sdk.faceverify.FaceVerifyActivity
import com.welremex.shdr_sdk.main.ui.IndicatorView
import com.welremex.shdr_sdk.main.ui.MainTabActivity
import com.welremex.shdr_sdk.record.RecordActivity
import com.welremex.shdr_sdk.rectify.adapter.RectifyPageAdapter
import com.welremex.shdr_sdk.rectify.fragment.RectifyCheckResultFragment
import com.welremex.shdr_sdk.rectify.fragment.RectifyPolicyDetailFragment
import com.welremex.shdr_sdk.rectify.fragment.contract.IRectifyPresenter
import com.welremex.shdr_sdk.rectify.fragment.contract.IRectifyView
import com.welremex.shdr_sdk.rectify.fragment.contract.RectifyPresenter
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
import com.welremex.shdr_sdk.service.model.RtcConfig
import com.welremex.shdr_sdk.service.model.SendSMSRequest
import com.welremex.shdr_sdk.service.model.VerifyAgent
import com.welremex.shdr_sdk.service.model.VerifySMSRequest
import com.welremex.shdr_sdk.service.model.VerifySMSResponse
import com.welremex.shdr_sdk.utils.AgentVerifyType
import com.welremex.shdr_sdk.utils.ConfigUtils
import com.welremex.shdr_sdk.utils.Configs
import com.welremex.shdr_sdk.utils.LocationUtils
import com.welremex.shdr_sdk.utils.MappingUtils
import com.welremex.shdr_sdk.utils.StringUtils

/**
 * @description 保单整改
 */
class RectifyActivity : BaseMVPActivity<IRectifyView, IRectifyPresenter>(), RectifyCheckResultFragment.OnVideoCallback,
        RectifyPolicyDetailFragment.OnPolicyDetailCallback, IRectifyView {

    /**
     * Pixel width of the first tab, measured after layout. It stays 0 until then, so indicator
     * offsets computed earlier all collapse to 0.
     */
    private var tabWidth = 0f

    private lateinit var adapter: RectifyPageAdapter
    private lateinit var tabList: ArrayList<TextView>
    /**
     * Index of the page currently shown. Tab clicks use it as the start point of the indicator
     * animation.
     */
    private var currentPosition = 0
    /**
     * Holds the single string from the intent. Locals with the same name in createRoom and
     * onLocalRecord shadow it, so only toRecord, toMeeting and toFaceVerify read this field.
     */
    lateinit var policyNumList: String
    lateinit var contNo: String

    /**
     * sdkAppId, roomId, userId, userSign and userDocSliding are filled only by createRoomSucc. On
     * the local-record path they keep their defaults, yet toFaceVerify still forwards them.
     */
    private var sdkAppId = 0
    private lateinit var dirPath: String
    private var roomId = 0
    private var userId: String? = null
    private var userSign: String? = null
    private var userDocSliding = false
    /**
     * Set only by onPolicyDetailSucc. While it is null, createRoom, toRecord, toMeeting and
     * toFaceVerify show a message and stop, and onLocalRecord builds its request from an empty
     * number list.
     */
    private var policyList: java.util.ArrayList<PolicyDetailItem>? = null
    private var scanDateTime: String? = null
    private lateinit var appntName: String

    private var appntGender = 0

    lateinit var recordType: String
    /**
     * Raw config values taken from onPolicyDetailSucc and forwarded unchanged as extras to the
     * next screen.
     */
    private var docShowConfig: String? = null
    private var watermarkConfig: String? = null
    private var forceReadConfig: String? = null
    /**
     * Identity-check session, set by createRoomSucc when a check is required or by
     * getVerifySessionSucc. sendSMS and the SMS verify listener refuse to call the presenter while
     * it is null.
     */
    private var sessionId: String? = null
    /**
     * Agent to be verified. Its cellphone decides whether the SMS option is offered and which
     * number the SMS dialog shows.
     */
    private var verifyAgent: VerifyAgent? = null
    /**
     * The agent dialog reference is cleared inside its own button listeners. The SMS dialog is
     * built once and reused, and the tip dialog is cleared when confirmed.
     */
    private var agentVerifyDialog: AgentIdentityVerifyDialog? = null
    private var smsVerifyDialog: SmsVerifyDialog? = null
    private var smsVerifyTipDialog: BaseSelectDialog? = null
    /**
     * True after getVerifySessionSucc, false after createRoomSucc. It makes a successful SMS check
     * go to toRecord or toMeeting, and it is forwarded to face verification.
     */
    private var localRecord = true
    /**
     * QR info from the local verify session, forwarded to the record and face-verify screens.
     */
    private var appntInsuredVerifyQrcode: QRCode? = null

    /**
     * Missing intent extras become "" for the lateinit strings and 0 for the gender.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_rectify_activity_tpsl)
        policyNumList = intent.getStringExtra("policy_num_list") ?: ""
        contNo = intent.getStringExtra("contNo") ?: ""
        scanDateTime = intent.getStringExtra("scan_date_time")
        appntName = intent.getStringExtra("applicant_name") ?: ""
        appntGender = intent.getIntExtra("applicant_gender", 0)
        recordType = intent.getStringExtra("record_type") ?: ""

        // Each launch gets a new directory under the app's external files dir, named with the
        // current millisecond time, so this visit never writes into an earlier visit's folder.
        dirPath = "${getExternalFilesDir("")}/${System.currentTimeMillis()}"
        // 存本地视频路径
        var localVideoData: LocalVideoData? = MMKVUtil.decodeParcelable("localVideoPath", LocalVideoData::class.java)
        if (localVideoData == null) {
            localVideoData = LocalVideoData()
        }
        // When entries for this contNo already exist, only those whose contNo matches this screen's
        // contNo are pointed at the new directory. Entries for other contracts keep their old paths.
        if (localVideoData.items.none { TextUtils.equals(it.contNo, contNo) }) {
            // A first visit for this contNo adds exactly one entry.
            localVideoData.items.add(LocalVideoItemData(contNo, dirPath))
        } else {
            localVideoData.items.filter {
                TextUtils.equals(it.contNo, contNo)
            }.forEach {
                it.path = dirPath
            }
        }
        // Persists the updated mapping under the same key it was read from.
        MMKVUtil.encode("localVideoPath", localVideoData)
        initWidget()

    }

    /**
     * The presenter gets this activity as its view, and its results come back through the
     * IRectifyView callbacks below.
     */
    override fun createPresenter(): IRectifyPresenter = RectifyPresenter(this)

    private fun initWidget() {
        initToolbar()
        initViewPager()
        // A recordType of exactly "POS-PS" labels the second tab 保全信息. Any other value, including
        // "", gives 投保单信息.
        findViewById<TextView>(R.id.tv_policy_detail_tpsl).text = if (recordType == "POS-PS") "保全信息" else "投保单信息"
        findViewById<TextView>(R.id.tv_record_tpsl).apply {
            // The record button starts in the clickable state. Only onPolicyDetailFail turns it
            // off.
            setClickState(true)
            setOnClickListener {
                onLocalRecord()
            }
        }
        // The remote button stays hidden until onPolicyDetailSucc finds RTC enabled in the config.
        findViewById<TextView>(R.id.tv_remote_record_tpsl).setOnClickListener {
            createRoom()
        }

    }

    /**
     * 创建会议房间
     */
    private fun createRoom() {
        // A missing list is reported through createRoomFail, so the user sees the same "会议进入失败"
        // prefix as a server failure.
        if (policyList == null) {
            createRoomFail("保单详情为空")
            return
        }
        showLoading("加载中...")
        val participants = ArrayList<MeetingParticipant>()
        val policyNumList = ArrayList<String>()

        // Agent and applicant come only from the first policy. This requires the list to hold at
        // least one item.
        val item_0 = policyList!![0]

        // 代理人取第一个保单的代理人
        val agent = item_0.agent
        // Role 1 is the agent. Its idNo comes from Configs.agentInfo, not from the policy.
        participants.add(
                MeetingParticipant(
                        1,
                        agent.name,
                        MappingUtils.mapGender(agent.gender),
                        agent.birthday,
                        idNo = Configs.agentInfo.idNo
                )
        )

        // Role 2 is the applicant, with certificate type and code.
        val applicant = item_0.content.applicant
        participants.add(
                MeetingParticipant(
                        2,
                        applicant.name,
                        MappingUtils.mapGender(applicant.gender),
                        applicant.birthday,
                        applicant.certiType,
                        applicant.certiCode
                )
        )

        //所有被保人的角色均为3 被保人
        val insuredSet = HashSet<Insured>()

        // Also collects each policy's busiNum in list order for the request.
        policyList?.forEach { item ->
            for (product in item.content.products) {
                insuredSet.add(product.insured)
            }
            policyNumList.add(item.content.busiNum)
        }

        insuredSet.forEach {
            participants.add(MeetingParticipant(3, it.name, MappingUtils.mapGender(it.gender), it.birthday, it.certiType, it.certiCode))
        }

        // The result returns through createRoomSucc or createRoomFail, and both hide the loading
        // shown above.
        val request = CreateRoomRequest(Configs.agentInfo.agentCode, StringUtils.policyNum2Str(policyNumList), participants, recordType)
        presenter.createRoom(request)
    }

    private fun initToolbar() {
        findViewById<ImageView>(R.id.iv_back_tpsl).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tv_title_tpsl).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_title_tpsl).text = "整改"
    }

    private fun initViewPager() {
        // A view's width is known only after layout, so the measurement is posted. The indicator
        // then starts at the centre of the first tab.
        findViewById<TextView>(R.id.tv_preview_result_tpsl).post {
            tabWidth = findViewById<TextView>(R.id.tv_preview_result_tpsl).width.toFloat()
            findViewById<IndicatorView>(R.id.indicator_tpsl).setOffset(tabWidth / 2)
        }

        findViewById<TextView>(R.id.tv_preview_result_tpsl).text = "质检结果"
        adapter = RectifyPageAdapter(supportFragmentManager)
        findViewById<ViewPager>(R.id.vp_tpsl).adapter = adapter
        findViewById<ViewPager>(R.id.vp_tpsl).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Gives the x of tab position's centre plus the swiped fraction of one tab. For
                // example, with tabWidth 200, position 0 and offset 0.5: 100 + 100 = 200, halfway
                // between the centres 100 and 300. Both tabs are assumed to be as wide as the
                // first.
                var distance = tabWidth / 2 * (position * 2 + 1) + (tabWidth) * positionOffset
                findViewById<IndicatorView>(R.id.indicator_tpsl).setOffset(distance)
            }

            override fun onPageSelected(position: Int) {
                // Keeps currentPosition and the tab selection in step with swipes, not only with
                // clicks.
                currentPosition = position
                tabList.onEach {
                    it.isSelected = position == tabList.indexOf(it)
                }
            }
        })
        // The order here fixes the page index: 0 is the check results, 1 is the policy detail.
        tabList = arrayListOf(findViewById(R.id.tv_preview_result_tpsl), findViewById(R.id.tv_policy_detail_tpsl))

        tabList.forEach { tabView ->
            tabView.setOnClickListener {
                val targetPosition = tabList.indexOf(tabView)
                // Animates from the current tab's centre to the target's centre. With width 200,
                // going from tab 0 to tab 1 animates from 100 to 300. The page switch is not
                // smooth-scrolled.
                findViewById<IndicatorView>(R.id.indicator_tpsl).setAnimation(tabWidth / 2 * (currentPosition * 2 + 1), tabWidth / 2 * (targetPosition * 2 + 1))
                findViewById<ViewPager>(R.id.vp_tpsl).setCurrentItem(targetPosition, false)
                tabList.forEach {
                    it.isSelected = targetPosition == tabList.indexOf(it)
                }
            }
        }
        // Selects the first tab to match the pager's initial page 0.
        tabList[0].isSelected = true
    }

    /**
     * 本地录制
     */
    private fun onLocalRecord() {
        // Builds the list from the loaded policies' busiNum values, which is empty if details have
        // not arrived. The reply comes to getVerifySessionSucc or getVerifySessionFail.
        val policyNumList = ArrayList<String>()
        policyList?.forEach {
            policyNumList.add(it.content.busiNum)
        }
        presenter.getVerifySession(LocalVerifySessionRequest(StringUtils.policyNum2Str(policyNumList), Configs.deviceId))
    }

    /**
     * 坐席验证弹窗
     * checkType: 1:人脸核身
     *            2:短信验证
     *            3:人脸核身或短信验证
     */
    private fun showAgentVerifyDialog(checkType: Int, phone: String?) {
        // Builds one dialog variant per check type. Any other value builds no new dialog.
        when (checkType) {
            AgentVerifyType.FACE -> {
                // Face only: the SMS button is disabled, and FaceVerifyActivity is told SMS is
                // unavailable.
                agentVerifyDialog = AgentIdentityVerifyDialog.Builder().setContext(this)
                    .setAgentName(verifyAgent?.name).smsVerifyAvailable(false)
                    .setOnFaceVerifyListener {
                        agentVerifyDialog = null
                        toFaceVerify(false)
                    }.build()
            }
            AgentVerifyType.SMS -> {
                // SMS only: an empty phone shows the missing-phone tip instead of requesting a
                // code.
                agentVerifyDialog = AgentIdentityVerifyDialog.Builder().setContext(this)
                    .setAgentName(verifyAgent?.name).faceVerifyAvailable(false).setOnSmsVerifyListener {
                        agentVerifyDialog = null
                        if (TextUtils.isEmpty(phone)) {
                            showAgentSMSVerifyTipDialog()
                        } else {
                            sendSMS()
                        }
                    }.build()
            }
            AgentVerifyType.BOTH -> {
                // 有坐席手机号时才可选短信验证
                agentVerifyDialog =
                    AgentIdentityVerifyDialog.Builder().setContext(this).setAgentName(verifyAgent?.name)
                        .smsVerifyAvailable(verifyAgent?.cellphone != null).setOnFaceVerifyListener {
                            agentVerifyDialog = null
                            toFaceVerify(verifyAgent?.cellphone != null)
                        }.setOnSmsVerifyListener {
                            agentVerifyDialog = null
                            if (TextUtils.isEmpty(phone)) {
                                showAgentSMSVerifyTipDialog()
                            } else {
                                sendSMS()
                            }
                        }.build()
            }
            else -> {}
        }
        // The dialog cannot be dismissed by tapping outside. The flow only continues through its
        // buttons.
        agentVerifyDialog?.setCanceledOnTouchOutside(false)
        agentVerifyDialog?.show()
    }

    /**
     * 获取坐席手机号为空提示弹窗
     */
    private fun showAgentSMSVerifyTipDialog() {
        // The tip dialog is reused until confirmed. Confirming dismisses it and clears the
        // reference, so the next call builds a new one.
        if (smsVerifyTipDialog == null) {
            smsVerifyTipDialog =
                BaseSelectDialog.Builder().setContext(this).setMessage("未在系统预留手机号，请补充手机号").setConfirmText("知道了")
                    .showCancel(false).setOnConfirmListener {
                        smsVerifyTipDialog?.dismiss()
                        smsVerifyTipDialog = null
                    }.build()
        }

        smsVerifyTipDialog?.setCanceledOnTouchOutside(false)
        smsVerifyTipDialog?.show()
    }

    /**
     * 获取短信验证码
     */
    private fun sendSMS(isResend: Boolean = false) {
        // Needs both the session and the agent. The request carries the current millisecond time
        // as a string, and isResend is passed through. Success arrives at sendSMSSucc.
        if (sessionId != null && verifyAgent != null) {
            presenter.sendSMS(
                sessionId!!, SendSMSRequest(
                    System.currentTimeMillis().toString(), verifyAgent!!
                ), isResend
            )
        } else {
            showMessage("参数为空")
        }
    }

    /**
     * 本地录制
     */
    private fun toRecord() {
        if (policyList == null) {
            showMessage("保单列表为空")
            return
        }
        //投保人的角色为2，所有被保人的角色均为3
        val idNumSet = java.util.ArrayList<RoleEntity>()
        idNumSet.add(
            RoleEntity(
                2,
                policyList!![0].content.applicant.certiCode,
                policyList!![0].content.applicant.name
            )
        )
        val insureSet = HashSet<RoleEntity>()
        policyList?.forEach { item_i ->
            item_i.map!!.forEach {
                insureSet.add(RoleEntity(3, it.key.certiCode, it.key.name))
            }
        }

        idNumSet.addAll(insureSet)

        var applicantBirthday: String? = null
        // The birthday stays null only when the list is empty or the chain on the first item
        // yields null.
        if (policyList != null && policyList!!.size > 0) {
            applicantBirthday = policyList!![0].content?.applicant?.birthday
        }

        // Opens RecordActivity with page_from "rectify" and then finishes, so this screen is not
        // left on the back stack.
        startActivity(Intent(this@RectifyActivity, RecordActivity::class.java).apply {
            putStringArrayListExtra("policy_num_list", StringUtils.str2PolicyNumList(policyNumList))
            putExtra("dir_path", dirPath)
            putParcelableArrayListExtra("id_num", idNumSet)
            putExtra("scan_date_time", scanDateTime)
            putExtra("page_from", "rectify")
            putExtra("applicant_name", appntName)
            putExtra("applicant_gender", appntGender)
            putExtra("record_type", recordType)
            putExtra("docShow_config", docShowConfig)
            putExtra("watermark_config", watermarkConfig)
            putExtra("force_read_config", forceReadConfig)
            putExtra("appnt_insured_verify", appntInsuredVerifyQrcode)
            putExtra("session_id", sessionId)
            putExtra("applicant_birthday", applicantBirthday)
        })
        finish()
    }

    /**
     * 远程会议入口
     */
    private fun toMeeting() {
        if (policyList == null) {
            showMessage("保单列表为空")
            return
        }

        // Logs in with the credentials stored by createRoomSucc, and code 0 means success. Any
        // other code goes to createRoomFail with the login message.
        TRTCMeeting.sharedInstance(this).login(sdkAppId, userId, userSign) { code, msg ->
            if (code == 0) {
                hideLoading()
                //投保人的角色为2，所有被保人的角色均为3
                val idNumSet = java.util.ArrayList<RoleEntity>()
                idNumSet.add(
                    RoleEntity(
                        2,
                        policyList!![0].content.applicant.certiCode,
                        policyList!![0].content.applicant.name
                    )
                )
                val insureSet = HashSet<RoleEntity>()
                policyList?.forEach { item_i ->
                    item_i.map!!.forEach {
                        insureSet.add(RoleEntity(3, it.key.certiCode, it.key.name))
                    }
                }

                idNumSet.addAll(insureSet)

                var applicantBirthday: String? = null
                if (policyList != null && policyList!!.size > 0) {
                    applicantBirthday = policyList!![0].content?.applicant?.birthday
                }

                // Unlike toRecord, this adds the room, user and slide extras, passes no session or
                // QR data, and leaves this activity open.
                startActivity(Intent(this@RectifyActivity, MeetingActivity::class.java).apply {
                    putStringArrayListExtra("policy_num_list", StringUtils.str2PolicyNumList(policyNumList))
                    putExtra("dir_path", dirPath)
                    putParcelableArrayListExtra("id_num", idNumSet)
                    putExtra("scan_date_time", scanDateTime)
                    putExtra("page_from", "rectify")
                    putExtra("applicant_name", appntName)
                    putExtra("applicant_gender", appntGender)
                    putExtra("record_type", recordType)
                    putExtra("roomId", roomId)
                    putExtra("userId", userId)
                    putExtra("customer_slide", userDocSliding)
                    putExtra("docShow_config", docShowConfig)
                    putExtra("watermark_config", watermarkConfig)
                    putExtra("force_read_config", forceReadConfig)

                    putExtra("applicant_birthday", applicantBirthday)
                })
            } else {
                createRoomFail(msg)
            }
        }
    }

    /**
     * Carries the extras of both toRecord and toMeeting, plus session, agent, SMS availability and
     * localRecord, whichever path led here. This activity stays open.
     */
    private fun toFaceVerify(smsAvailable: Boolean) {
        if (policyList == null) {
            showMessage("保单列表为空")
            return
        }
        //投保人的角色为2，所有被保人的角色均为3
        val idNumSet = ArrayList<RoleEntity>()
        idNumSet.add(
            RoleEntity(
                2,
                policyList!![0].content.applicant.certiCode,
                policyList!![0].content.applicant.name
            )
        )
        val insureSet = HashSet<RoleEntity>()
        policyList?.forEach { item_i ->
            item_i.map!!.forEach {
                insureSet.add(RoleEntity(3, it.key.certiCode, it.key.name))
            }
        }

        idNumSet.addAll(insureSet)

        startActivity(Intent(this, FaceVerifyActivity::class.java).apply {
            putStringArrayListExtra("policy_num_list", StringUtils.str2PolicyNumList(policyNumList))
            putExtra("dir_path", dirPath)
            putParcelableArrayListExtra("id_num", idNumSet)
            putExtra("page_from", "rectify")
            putExtra("scan_date_time", scanDateTime)
            putExtra("applicant_name", appntName)
            putExtra("applicant_gender", appntGender)
            putExtra("record_type", recordType)
            putExtra("roomId", roomId)
            putExtra("userId", userId)
            putExtra("customer_slide", userDocSliding)
            putExtra("docShow_config", docShowConfig)
            putExtra("watermark_config", watermarkConfig)
            putExtra("force_read_config", forceReadConfig)
            putExtra("session_id", sessionId)
            putExtra("verify_agent", verifyAgent)
            putExtra("sms_available", smsAvailable)
            putExtra("local_record", localRecord)
            putExtra("sdk_appid", sdkAppId)
            putExtra("user_sign", userSign)
            putExtra("appnt_insured_verify", appntInsuredVerifyQrcode)
            putExtra("agent_name", verifyAgent?.name)
            putExtra("agent_phone", verifyAgent?.cellphone)
        })
    }

    /**
     * Stores the meeting credentials and marks the remote path. NO_CHECK goes straight to the
     * meeting. Otherwise the returned session and agent drive the verify dialog.
     */
    override fun createRoomSucc(response: CreateRoomResponse) {
        hideLoading()
        roomId = response.roomId
        userId = response.userId
        userDocSliding = response.userDocSliding
        sdkAppId = response.sdkAppId
        userSign = response.userSign
        localRecord = false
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
        showMessage("会议进入失败, $message")
    }

    /**
     * The first success builds the dialog, and later successes, including resends, show the same
     * instance again. Its success listener reads localRecord at that moment to choose toRecord or
     * toMeeting.
     */
    override fun sendSMSSucc() {
        if (smsVerifyDialog == null) {
            smsVerifyDialog = SmsVerifyDialog.Builder().setContext(this).setPhoneNum(verifyAgent?.cellphone)
                .setOnResendSmsListener {
                    sendSMS(true)
                }.setOnVerifySuccListener {
                    if (localRecord) {
                        toRecord()
                    } else {
                        toMeeting()
                    }
                }.setOnVerifyListener { code ->
                    if (sessionId != null && verifyAgent != null) {
                        // The location may be null, in which case latitude and longitude are sent
                        // as null. The result comes back through verifySMSSucc or verifySMSFail.
                        val location = LocationUtils.getLocation(applicationContext)
                        presenter.verifySMS(
                            sessionId!!, VerifySMSRequest(
                                code, System.currentTimeMillis()
                                    .toString(), verifyAgent!!, location?.latitude, location?.longitude
                            )
                        )
                    } else {
                        showMessage("参数为空")
                    }
                }.build()
        }

        smsVerifyDialog?.setCanceledOnTouchOutside(false)
        // The show and dismiss listeners are set again on every call and forward to the dialog's
        // own onShow and onDismiss hooks.
        smsVerifyDialog?.setOnShowListener { onShowListener ->
            smsVerifyDialog?.onShow()
        }
        smsVerifyDialog?.setOnDismissListener { onDismissListener ->
            smsVerifyDialog?.onDismiss()
        }
        smsVerifyDialog?.show()
    }

    override fun sendSMSFail(message: String) {
        showMessage(message)
    }

    override fun verifySMSSucc(response: VerifySMSResponse) {
        // Hands the success to the dialog. The server response itself is not read here.
        smsVerifyDialog?.onVerifySuccess()
    }

    override fun verifySMSFail(message: String) {
        // The message is ignored, and the dialog handles the failure display.
        smsVerifyDialog?.onVerifyFail()
    }

    /**
     * Stores the QR info and session and marks the local path before choosing the next step.
     */
    override fun getVerifySessionSucc(response: LocalVerifyResponse) {
        appntInsuredVerifyQrcode = response.appntInsuredCheckQrcodeInfo
        sessionId = response.identityCheckSession
        localRecord = true
        if (response.agentVerifySucc()) {
            toRecord()
        } else {
            // Reached only when the agent check did not already pass. agentCheckInfo must then be
            // non-null. NO_CHECK still goes straight to recording.
            val agentCheckType = response.agentCheckInfo!!.checkType
            if (agentCheckType == AgentVerifyType.NO_CHECK) {
                toRecord()
            } else {
                verifyAgent = response.agentCheckInfo?.checkPerson
                showAgentVerifyDialog(response.agentCheckInfo!!.checkType, verifyAgent?.cellphone)
            }
        }
    }

    override fun getVerifySessionFail(message: String) {
        showMessage(message)
    }

    override fun onVideoPlay(videoUrl: String?, thumbnailUrl: String?) {
        // The player is set up only for a non-null URL. The thumbnail load runs either way.
        if (videoUrl != null) {
            findViewById<JzvdStd>(R.id.video_view_tpsl).setUp(videoUrl, "", 0)
        }
        Glide.with(this).load(thumbnailUrl).into(findViewById<JzvdStd>(R.id.video_view_tpsl).thumbImageView)
    }

    override fun onPolicyDetailSucc(
        list: java.util.ArrayList<PolicyDetailItem>,
        response: ConfigResponse,
    ) {
        //判断配置 是否需要显示远程质检
        val gsonConfig = Gson().fromJson(ConfigUtils.parseConfigValue("RTC", response.dataItems), RtcConfig::class.java)
        //远程连接的按钮的状态
        val rtcState = gsonConfig?.on ?: false
        findViewById<TextView>(R.id.tv_remote_record_tpsl).showVisibility(rtcState)
        // Marks the remote button as selected, which applies its selected-state styling.
        findViewById<TextView>(R.id.tv_remote_record_tpsl).isSelected = true

        docShowConfig = ConfigUtils.parseConfigValue("DOCSHOW", response.dataItems)
        watermarkConfig = ConfigUtils.parseConfigValue("WATERMARK", response.dataItems)
        forceReadConfig = ConfigUtils.parseConfigValue("FORCEREAD", response.dataItems)

        // The list is stored last, so the record and meeting actions stay blocked until the
        // configs above are in place.
        this.policyList = list
    }

    override fun onPolicyDetailFail(message: String) {
        showMessage(message)
        // Without policy details, both actions are withdrawn: remote is hidden and local recording
        // is set unclickable.
        findViewById<TextView>(R.id.tv_remote_record_tpsl).showVisibility(false)
        findViewById<TextView>(R.id.tv_record_tpsl).setClickState(false)
    }

    override fun onBackPressed() {
        // super.onBackPressed is not called. Instead MainTabActivity is started with
        // FLAG_ACTIVITY_CLEAR_TOP, which clears any activities above an existing instance of it.
        Intent(this, MainTabActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }.apply {
            startActivity(this)
        }

        // Lets the Jzvd player handle back, for example leaving full screen.
        Jzvd.backPress()
    }

    override fun onPause() {
        super.onPause()
        // Releases players when the screen leaves the foreground, so video does not keep playing
        // in the background.
        Jzvd.releaseAllVideos()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases them again on destroy in case any player remains.
        Jzvd.releaseAllVideos()
    }
}
