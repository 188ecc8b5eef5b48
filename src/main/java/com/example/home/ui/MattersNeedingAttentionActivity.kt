/*
 * Runs the screen shown before a double recording: it checks the device environment, loads policy
 * details and configuration, and then starts either a local recording or a remote meeting.
 * initData reads the intent extras, adds a PreRecordHintView to clRootNoticeView, and registers a
 * receiver that passes battery, headset, Bluetooth, volume and network broadcasts to that view
 * while it is still attached. It then requests policy details and wires the buttons and LiveData
 * observers. The local path runs onLocalRecord → localVerifyResponseLiveData → toRecord, and the
 * remote path runs onRemoteRecord → createRoomResponseLiveData → toMeeting. On either path an
 * agent identity check (face or SMS) may be required first. The private fields hold results
 * written by the observers and read later when the next screen's extras are built, so the order of
 * responses matters.
 */
package com.example.home.ui

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.paging.ExperimentalPagingApi

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ToastUtils
import com.elvishew.xlog.XLog
import com.example.common.base.BaseActivity
import com.example.common.utils.ButtonUtils
import com.example.common.utils.MMKVUtil
import com.example.home.databinding.ActivityMattersNeedingAttentionBinding
import com.example.home.viewmodel.HomeViewModel
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.welremex.shdr_sdk.detail.RoleEntity
import com.welremex.shdr_sdk.dialog.AgentIdentityVerifyDialog
import com.welremex.shdr_sdk.dialog.BaseSelectDialog
import com.welremex.shdr_sdk.dialog.SmsVerifyDialog
import com.welremex.shdr_sdk.faceverify.FaceVerifyActivity
import com.welremex.shdr_sdk.record.ui.PreRecordHintView
import com.welremex.shdr_sdk.rtc.model.meeting.TRTCMeeting
import com.welremex.shdr_sdk.service.model.AgentPlaceWatermarkConfig
import com.welremex.shdr_sdk.service.model.AgentVideoConfig
import com.welremex.shdr_sdk.service.model.ConfigResponse
import com.welremex.shdr_sdk.service.model.CreateRoomRequest
import com.welremex.shdr_sdk.service.model.CreateRoomResponse
import com.welremex.shdr_sdk.service.model.HolderPlaceWatermarkConfig
import com.welremex.shdr_sdk.service.model.Insured
import com.welremex.shdr_sdk.service.model.InsuredPlaceWatermarkConfig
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
import com.welremex.shdr_sdk.utils.AgentVerifyType
import com.welremex.shdr_sdk.utils.ConfigUtils
import com.welremex.shdr_sdk.utils.Configs
import com.welremex.shdr_sdk.utils.LocationUtils
import com.welremex.shdr_sdk.utils.MappingUtils
import com.welremex.shdr_sdk.utils.StringUtils

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "/home/MattersNeedingAttentionActivity")
@Suppress("DEPRECATION")
@ExperimentalPagingApi
class MattersNeedingAttentionActivity : BaseActivity<ActivityMattersNeedingAttentionBinding>() {
    /**
     * Timestamped folder path, set in initGetIntentData and passed on as "dir_path" to whichever
     * recording screen opens; it must be set before toFaceVerify, toMeeting or toRecord run.
     */
    private lateinit var dirPath: String
    private var docShowConfig: String? = null
    private var checkFaceConfig: String? = null
    private var watermarkConfig: String? = null
    private var forceReadConfig: String? = null
    /**
     * Config code list built in initGetIntentData and sent with the policy detail request in
     * getServiceData.
     */
    private lateinit var configCodes: String
    private lateinit var recordType: String
    private var agentVodieConfig: String? = null //远程录制配置
    private var agentPlaceWatermarkConfig: String? = null //代理人
    private  var holderPlaceWatermarkConfig: String? = null  //投保人
    private var insuredPlaceWatermarkConfig: String? = null     // 被保人
    /**
     * Shared view model; every network call goes through it and its results come back through the
     * observers registered in initObserve.
     */
    private val mViewMode: HomeViewModel by viewModel()
    private var applicantItem: PolicyListItem? = null
    private lateinit var appntName: String
    private var appntGender: Int = 0
    private var scanDateTime: String? = null
    /**
     * Filled from the "KEY_APPLICANT_LIST" extra, or an empty list when the extra is absent.
     */
    private var applicantList = ArrayList<PolicyListItem>()
    private var from: String = "default"
    private var isSelfSpeech = false
    private var agentVerifyDialog: AgentIdentityVerifyDialog? = null
    private var sessionId: String? = null
    private var smsVerifyDialog: SmsVerifyDialog? = null
    private var smsVerifyTipDialog: BaseSelectDialog? = null
    //代理人身份信息
    private var verifyAgent: VerifyAgent? = null
    private var policyList: ArrayList<PolicyDetailItem>? = null
    /**
     * Selects where SMS verification success leads: true opens toRecord, false opens toMeeting.
     * Each verify-session or create-room response sets it before the dialog can appear.
     */
    private var localRecord = true
    /**
     * Becomes true only after PreRecordHintView reports that every check passed. Until then the
     * speed options and the local and remote record buttons ignore taps.
     */
    private var checkResult = false//是否通过校验
    // 腾讯会议
    private var roomId = 0
    private var userId: String? = null
    private var userDocSliding = false
    private var sdkAppId = 0
    private var userSign: String? = null
    /**
     * Speech speed code: 1 fast (the default), 2 normal, 3 slow, mapped from the speed views in
     * initListener.
     */
    private var speechSpeed: Int = 1
    // 移动录制
    private var appntInsuredVerifyQrcode: QRCode? = null
    private var recordLocalStr = ""
    private var rtcConfigStr = ""
    private var rtcConfig: RtcConfig? = null
    private var recordLocalConfig: RtcConfig? = null
    /**
     * Guard against starting a second room creation. It is cleared on failed room creation, on an
     * empty policyList, and in both branches of the meeting login callback.
     */
    private var isStartRemoteService = false
    /**
     * Participant list rebuilt by onRemoteRecord for the room request and later passed as
     * "participant_list" to RemoteSceneSelectionActivity.
     */
    val participants = ArrayList<MeetingParticipant>()

    override fun getLayoutId(): Int =com.example.home.R.layout.activity_matters_needing_attention

    /**
     * Order matters: intent data must be read first because getServiceData needs applicantItem,
     * recordType and configCodes, and the check view should exist before broadcasts arrive.
     */
    override fun initData(savedInstanceState: Bundle?) {
        initGetIntentData()
        initCheckView()
        registerBroadcastReceiver()
        getServiceData()
        initListener()
        initObserve()
    }

    /**
     * Environment check view, added in initCheckView and removed one second after all checks pass.
     */
    private var preRecordHintView: PreRecordHintView? = null
    // 仅在校验控件仍显示时重新检测
    private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // A null or empty action is dropped; each known action is forwarded only while
        // preRecordHintView is still a child of clRootNoticeView (indexOfChild returns -1 after
        // removal).
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            Log.e("TAG",action?:"")
            if (TextUtils.isEmpty(action)){
                return
            }
            when {
                TextUtils.equals(action, Intent.ACTION_BATTERY_CHANGED) -> {
                    // ACTION_BATTERY_CHANGED is a sticky broadcast, so it is also delivered as
                    // soon as the receiver is registered.
                    if (mBinding?.clRootNoticeView?.indexOfChild(preRecordHintView)!=-1){
                        preRecordHintView?.reCheckBattery()
                    }
                }
                TextUtils.equals(action, Intent.ACTION_HEADSET_PLUG) -> {
                    // The headset "state" extra is 0 for unplugged and 1 for plugged; a missing
                    // extra reads as -999 and matches neither branch.
                    val headsetState = intent!!.getIntExtra(
                        "state",
                        -999
                    )
                    if (mBinding?.clRootNoticeView?.indexOfChild(preRecordHintView)!=-1){
                        when (headsetState) {
                            0 -> {
                                preRecordHintView?.wiredHeadsetConnectChange(false)
                            }
                            1 -> {
                                preRecordHintView?.wiredHeadsetConnectChange(true)
                            }
                        }
                    }
                }
                // Only STATE_OFF is passed on, as a Bluetooth headset disconnect; turning-on, on
                // and turning-off states change nothing here.
                TextUtils.equals(action, BluetoothAdapter.ACTION_STATE_CHANGED) -> {
                    val state = intent!!.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE,
                        -999
                    )
                    if (mBinding?.clRootNoticeView?.indexOfChild(preRecordHintView)!=-1){
                        if (state == BluetoothAdapter.STATE_OFF) {
                            preRecordHintView?.bluetoothHeadsetConnectChange(false)
                        }
                    }
                }
                // Only connected and disconnected headset states are passed on; connecting and
                // disconnecting are ignored.
                TextUtils.equals(action, BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED) -> {
                    val headsetState = intent!!.getIntExtra(
                        BluetoothProfile.EXTRA_STATE,
                        -999
                    )
                    if (mBinding?.clRootNoticeView?.indexOfChild(preRecordHintView)!=-1){
                        when (headsetState) {
                            BluetoothProfile.STATE_DISCONNECTED -> {
                                preRecordHintView?.bluetoothHeadsetConnectChange(false)
                            }
                            BluetoothProfile.STATE_CONNECTED -> {
                                preRecordHintView?.bluetoothHeadsetConnectChange(true)
                            }
                        }
                    }
                }
                TextUtils.equals(action, "android.media.VOLUME_CHANGED_ACTION") -> {
                    if (mBinding?.clRootNoticeView?.indexOfChild(preRecordHintView)!=-1){
                        preRecordHintView?.reCheckVolume()
                    }
                }
                TextUtils.equals(action, "android.net.conn.CONNECTIVITY_CHANGE") -> {
                    if (mBinding?.clRootNoticeView?.indexOfChild(preRecordHintView)!=-1){
                        preRecordHintView?.reCheckNetwork()
                    }
                }
            }
        }
    }

    /**
     * Registered once from initData and unregistered in onDestroy, so the receiver lives as long
     * as this activity.
     */
    private fun registerBroadcastReceiver() {
        // 定义广播接受的信息类型
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_BATTERY_CHANGED)
        // 设置系统是否是连接着耳机
        filter.addAction(AudioManager.ACTION_HEADSET_PLUG)
        // 设置是否检测蓝牙耳机是否连接
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)

        filter.addAction("android.media.VOLUME_CHANGED_ACTION")
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        // Unregistered in onDestroy.
        registerReceiver(mReceiver, filter)
    }

    private fun unRegisterBroadcastReceiver() {
        // 取消广播监听
        unregisterReceiver(mReceiver)
    }

    /**
     * Each observer is tied to this activity's lifecycle and runs on the main thread when the view
     * model posts a result.
     */
    private fun initObserve(){
        // 不管是本地或是远程 都需要获取配置
        mViewMode.configResponseLiveData.observe(this){ dataBean : ConfigResponse ->
            docShowConfig = ConfigUtils.parseConfigValue("DOCSHOW",dataBean.dataItems)
            // Each key is looked up in the response's dataItems; a key with no entry leaves the
            // field null, and the null value is then passed on as an extra.
            watermarkConfig = ConfigUtils.parseConfigValue("WATERMARK",dataBean.dataItems)
            forceReadConfig = ConfigUtils.parseConfigValue("FORCEREAD",dataBean.dataItems)
            checkFaceConfig = ConfigUtils.parseConfigValue("CHECKFACE", dataBean.dataItems)
            agentVodieConfig = ConfigUtils.parseConfigValue("AGENTVIEDO", dataBean.dataItems)
            agentPlaceWatermarkConfig = ConfigUtils.parseConfigValue("AGENTPLACEWATERMARK",dataBean.dataItems)
            holderPlaceWatermarkConfig = ConfigUtils.parseConfigValue("HOLDERPLACEWATERMARK",dataBean.dataItems)
            insuredPlaceWatermarkConfig = ConfigUtils.parseConfigValue("INSUREDPLACEWATERMARK",dataBean.dataItems)
            XLog.e("agentPlaceWatermarkConfig:\n$agentPlaceWatermarkConfig")
            XLog.e("holderPlaceWatermarkConfig:\n$holderPlaceWatermarkConfig")
            XLog.e("insuredPlaceWatermarkConfig:\n$insuredPlaceWatermarkConfig")
            /*移动录制*/

            rtcConfigStr = ConfigUtils.parseConfigValue("RTC", dataBean.dataItems) ?: ""
            recordLocalStr =
                ConfigUtils.parseConfigValue("RECORD_LOCAL", dataBean.dataItems) ?: ""
            // Gson parses the RTC and RECORD_LOCAL JSON strings into RtcConfig objects. A missing
            // value can leave rtcConfig null, and the remote button's first check then passes.
            recordLocalConfig = Gson().fromJson(recordLocalStr, RtcConfig::class.java)
            rtcConfig = Gson().fromJson(rtcConfigStr, RtcConfig::class.java)
            // The remote button is shown only when AGENTVIEDO parses to a config whose on value
            // equals "true"; null config or any other value hides it.
            val videoConfig = Gson().fromJson(agentVodieConfig, AgentVideoConfig::class.java)
            if (TextUtils.equals("true", videoConfig?.on)){
                mBinding?.btnRemote?.visibility = View.VISIBLE
            }else{
                mBinding?.btnRemote?.visibility = View.GONE
            }
        }
        // This response ends the loading indicator shown by getServiceData. Its list is the source
        // for policy numbers and insured persons in every later path.
        mViewMode.policyDetailItemListsLiveData.observe(this){  list: ArrayList<PolicyDetailItem> ->
            dismissLoading()
            policyList = list
        }
        // Answer to onLocalRecord's session request; it stores the QR code and session id for the
        // recording screen and marks the flow as local.
        mViewMode.localVerifyResponseLiveData.observe(this) { qrData: LocalVerifyResponse ->
            appntInsuredVerifyQrcode = qrData.appntInsuredCheckQrcodeInfo
            sessionId = qrData.identityCheckSession
            localRecord = true
            // Recording starts at once when the agent is already verified or the check type is
            // NO_CHECK; otherwise a verification dialog is shown.
            if (qrData.agentVerifySucc()) {
                toRecord()
            } else {
                if (qrData.agentCheckInfo!!.checkType == AgentVerifyType.NO_CHECK) {
                    // 不验证直接进行双录
                    toRecord()
                } else {
                    // verifyAgent must be set before the dialog because its name, its cellphone
                    // and sendSMS all read it.
                    verifyAgent = qrData.agentCheckInfo!!.checkPerson
                    showAgentVerifyDialog(qrData.agentCheckInfo!!.checkType, verifyAgent?.cellphone)
                }
            }
        }
        //        腾讯视频会议
        mViewMode.createRoomResponseLiveData.observe(this) { dataBean: CreateRoomResponse ->
            // 保存用户信息
            roomId = dataBean.roomId
            // Credentials are stored before any verification so toMeeting can log in after face or
            // SMS success.
            userId = dataBean.userId
            userDocSliding = dataBean.userDocSliding
            sdkAppId = dataBean.sdkAppId
            userSign = dataBean.userSign
            // sessionId is replaced only when verification is required; with NO_CHECK the previous
            // value stays.
            localRecord = false
            if (dataBean.checkType == AgentVerifyType.NO_CHECK) { // 不验证直接进行双录
                toMeeting()
            } else {
                sessionId = dataBean.identityCheckSession
                verifyAgent = dataBean.agentInfo
                showAgentVerifyDialog(dataBean.checkType, verifyAgent?.cellphone)
            }
        }
        // A failed room creation clears the guard so the remote button can be used again.
        mViewMode.createRoomFailLiveData.observe(this) { _: Boolean ->
            isStartRemoteService = false
        }
        // Shown only after a successful send. The SMS dialog is built once and reused for resends,
        // and its show, dismiss and touch settings are applied again each time.
        mViewMode.sendSMSSuccLiveData.observe(this) { bool: Boolean ->
            if (bool){
                if (smsVerifyDialog == null) {
                    smsVerifyDialog = SmsVerifyDialog.Builder()
                        .setContext(this@MattersNeedingAttentionActivity)
                        .setPhoneNum(verifyAgent?.cellphone)
                        .setOnResendSmsListener { sendSMS(true) }
                        .setOnVerifySuccListener {
                            // The same dialog serves both flows, so localRecord decides the target
                            // screen when verification succeeds.
                            if (localRecord) {
                                toRecord()
                            } else {
                                toMeeting()
                            }
                        }
                        .setOnVerifyListener { code: String ->
                            if (sessionId != null && verifyAgent != null) {
                                // Location may be unavailable, in which case null latitude and
                                // longitude are sent with the code.
                                val location = LocationUtils.getLocation(applicationContext)
                                mViewMode.verifySMS(
                                    sessionId!!, VerifySMSRequest(
                                        code,
                                        System.currentTimeMillis().toString(),
                                        verifyAgent!!,
                                        location?.latitude,
                                        location?.longitude
                                    )
                                )
                            } else {
                                ToastUtils.showShort("参数为空")
                            }
                        }
                        .build()
                }
                smsVerifyDialog?.setCanceledOnTouchOutside(false)
                smsVerifyDialog?.setOnShowListener { _: DialogInterface? -> smsVerifyDialog?.onShow() }
                smsVerifyDialog?.setOnDismissListener { _: DialogInterface? -> smsVerifyDialog?.onDismiss() }
                smsVerifyDialog?.show()
            }
        }
        // Verification result is forwarded to the open SMS dialog, which handles success (then its
        // success listener) or failure.
        mViewMode.verifySMSSuccLiveData.observe(this){ bool : Boolean ->
            if (bool) {
                smsVerifyDialog?.onVerifySuccess()
            } else {
                smsVerifyDialog?.onVerifyFail()
            }
        }
    }
    /**
     * 显示代理人身份验证Dialog
     */
    private fun showAgentVerifyDialog(checkType: Int, phone: String?) {
        // FACE offers only face verification, SMS only SMS, and BOTH offers both. Each listener
        // clears agentVerifyDialog so a later call builds a new one.
        when (checkType) {
            AgentVerifyType.FACE -> {
                agentVerifyDialog = AgentIdentityVerifyDialog.Builder()
                    .setContext(this)
                    .setAgentName(verifyAgent?.name)
                    .smsVerifyAvailable(false)
                    .setOnFaceVerifyListener {
                        agentVerifyDialog = null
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
                        if (TextUtils.isEmpty(phone)) {
                            showAgentSMSVerifyTipDialog()
                        } else {
                            sendSMS()
                        }
                    }
                    .build()
            }
            AgentVerifyType.BOTH -> {
                // With BOTH, the SMS option is enabled whenever cellphone is non-null. The tap
                // handler uses TextUtils.isEmpty, so an empty cellphone "" enables the button, but
                // tapping it shows the missing-phone tip instead of sending.
                agentVerifyDialog = AgentIdentityVerifyDialog.Builder()
                    .setContext(this)
                    .setAgentName(verifyAgent?.name)
                    .smsVerifyAvailable(verifyAgent?.cellphone != null)
                    .setOnFaceVerifyListener {
                        agentVerifyDialog = null
                        toFaceVerify(verifyAgent?.cellphone != null)
                    }
                    .setOnSmsVerifyListener {
                        agentVerifyDialog = null
                        if (TextUtils.isEmpty(phone)) {
                            showAgentSMSVerifyTipDialog()
                        } else {
                            sendSMS()
                        }
                    }
                    .build()
            }
        }
        // Only verification choices can close this dialog; tapping outside does nothing.
        agentVerifyDialog?.setCanceledOnTouchOutside(false)
        agentVerifyDialog?.show()
    }
    /**
     * 发送验证短信
     */
    private fun sendSMS(isResend: Boolean = false) {
        // Both the session id and the agent from the verify or create-room response are required;
        // otherwise only a toast is shown.
        if (sessionId != null && verifyAgent != null) {
            mViewMode.sendSMS(sessionId!!,
                SendSMSRequest(System.currentTimeMillis().toString(), verifyAgent!!), isResend)
        } else {
            ToastUtils.showShort("参数为空")
        }
    }
    /**
     * 提示代理人手机号为空
     */
    private fun showAgentSMSVerifyTipDialog() {
        // Built once and reused. Confirming dismisses it and clears the field, so the next call
        // builds a fresh one.
        if (smsVerifyTipDialog == null) {
            smsVerifyTipDialog = BaseSelectDialog.Builder()
                .setContext(this@MattersNeedingAttentionActivity)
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
     * 跳转人脸识别校验页面
     */
    private fun toFaceVerify(smsAvailable: Boolean) {
        // Collects the policy numbers and identity entries for FaceVerifyActivity: role 2 for the
        // applicant, role 3 for insured persons taken only from each policy's map keys.
        val policyNums = ArrayList<String>()
        val idCards = ArrayList<RoleEntity>()
        if (applicantItem!=null){
            idCards.add(RoleEntity(2,applicantItem!!.applicant.certiCode,applicantItem!!.applicant.name))
        }
        // A HashSet merges insured entries that are equal under RoleEntity's equality, so a person
        // found in several policies is added once.
        val insuredSet = HashSet<RoleEntity>()
        if (policyList!=null){
            for (item in policyList!!){
                policyNums.add(item.content.busiNum)
                if (item.map != null){
                    for (e in item.map!!) {
                        insuredSet.add(RoleEntity(3,e.key.certiCode,e.key.name))
                    }
                }

            }
        }
        // Insured entries follow the applicant in the list; their order comes from HashSet
        // iteration.
        idCards.addAll(insuredSet)
        val intent = Intent(this@MattersNeedingAttentionActivity, FaceVerifyActivity::class.java)
        intent.putStringArrayListExtra("policy_num_list", policyNums)
        intent.putExtra("dir_path", dirPath)
        intent.putExtra("from", from)
        intent.putParcelableArrayListExtra("id_num", idCards)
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
        intent.putExtra("sms_available", smsAvailable)
        intent.putExtra("local_record", localRecord)
        intent.putExtra("sdk_appid", sdkAppId)
        intent.putExtra("user_sign", userSign)
        intent.putExtra("appnt_insured_verify",appntInsuredVerifyQrcode)
        intent.putExtra("agent_name", verifyAgent?.name)
        intent.putExtra("agent_phone", verifyAgent?.cellphone)
        startActivity(intent)
        // This activity is finished after the face verification screen starts, so going back does
        // not return here; the local and meeting paths leave it open.
        finish()
    }
    /**
     * 开始远程/视频录制
     */
    private fun toMeeting() {
        // 登录腾讯视频会议
        TRTCMeeting.sharedInstance(this).login(sdkAppId, userId, userSign) { code, msg ->
            if (code == 0) {
                // Role 1 is the agent from Configs.agentInfo and role 2 is the applicant, added
                // even when its fields are missing (they become ""). Role 3 entries come from
                // product insureds and map keys together.
                val policyNUms = ArrayList<String>()
                val momberCardNo = ArrayList<RoleEntity>()
                momberCardNo.add(RoleEntity(1, Configs.agentInfo.idNo?:"",Configs.agentInfo.name?:""))
                momberCardNo.add(RoleEntity(2, applicantItem?.applicant?.certiCode?:"",applicantItem?.applicant?.name?:""))
                val insuredSet = HashSet<RoleEntity>()
                if (policyList!=null){
                    for (item in policyList!!){
                        policyNUms.add(item.content.busiNum)
                        for (product in item.content.products) {
                            insuredSet.add(RoleEntity(3, product.insured.certiCode,product.insured.name))
                        }
                        if (item.map != null){
                            for (e in item.map!!) {
                                insuredSet.add(RoleEntity(3,e.key.certiCode,e.key.name))
                            }
                        }
                    }
                }
                momberCardNo.addAll(insuredSet)
                // Birthday is taken from the applicant of the first policy only; with no policies
                // it is null.
                val applicantBirthday = policyList?.firstOrNull()?.content?.applicant?.birthday

                // Cleared before navigation so the remote button works again when the user
                // returns.
                isStartRemoteService = false
                val intent = Intent(this, RemoteSceneSelectionActivity::class.java)
                intent.putStringArrayListExtra("policy_num_list", policyNUms)
                intent.putParcelableArrayListExtra("participant_list",participants)
                intent.putExtra("dir_path", dirPath)
                intent.putExtra("from", from)
                intent.putParcelableArrayListExtra("id_num", momberCardNo)
                intent.putExtra("scan_date_time", scanDateTime)
                intent.putExtra("applicant_name", appntName)
                intent.putExtra("applicant_gender", appntGender)
                intent.putExtra("record_type", recordType)
                intent.putExtra("roomId", roomId)
                intent.putExtra("userId", userId)
                intent.putExtra("customer_slide", userDocSliding)
                intent.putExtra("docShow_config", docShowConfig)
                intent.putExtra("watermark_config", watermarkConfig)
                intent.putExtra("agent_place_watermark_config",agentPlaceWatermarkConfig)
                intent.putExtra("holder_place_watermark_config",holderPlaceWatermarkConfig)
                intent.putExtra("insured_place_watermark_config",insuredPlaceWatermarkConfig)
                intent.putExtra("force_read_config", forceReadConfig)
                intent.putExtra("rtc_config", rtcConfigStr)
                intent.putExtra("KEY_SPEECH_SPEED", speechSpeed)
                intent.putExtra("applicant_birthday", applicantBirthday)
                startActivity(intent)
            } else {
                isStartRemoteService = false
                ToastUtils.showShort("腾讯登录失败，code:$code,msg:$msg")
            }
        }
    }
    /**
     * 开始本地录制
     */
    private fun toRecord() {
        // Builds the same identity list as toMeeting, except that the applicant (role 2) is added
        // only when its certiCode is non-null.
        val policyNUms = ArrayList<String>()
        val momberCardNo = ArrayList<RoleEntity>()
        momberCardNo.add(RoleEntity(1, Configs.agentInfo.idNo?:"",Configs.agentInfo.name?:""))
        if (applicantItem?.applicant?.certiCode!=null){
            momberCardNo.add(RoleEntity(2, applicantItem?.applicant?.certiCode?:"",applicantItem?.applicant?.name?:""))
        }
        val insuredSet = HashSet<RoleEntity>()
        if (policyList!=null){
            for (item in policyList!!){
                policyNUms.add(item.content.busiNum)
                for (product in item.content.products) {
                    insuredSet.add(RoleEntity(3, product.insured.certiCode,product.insured.name))
                }
                if (item.map != null){
                    for (e in item.map!!) {
                        insuredSet.add(RoleEntity(3,e.key.certiCode,e.key.name))
                    }
                }
            }
        }
        momberCardNo.addAll(insuredSet)
        val applicantBirthday = policyList?.firstOrNull()?.content?.applicant?.birthday
        // Opens the recording screen by ARouter path. Unlike the meeting path it also sends the
        // face-check and local-record config strings, the QR code and the session id.
        ARouter.getInstance().build("/shdrSdk/RecordActivity")
            .withStringArrayList("policy_num_list", policyNUms)
            .withString("dir_path", dirPath)
            .withString("from", from)
            .withParcelableArrayList("id_num", momberCardNo)
            .withString("scan_date_time", scanDateTime)
            .withString("page_from", "detail")
            .withString("applicant_name", appntName)
            .withInt("applicant_gender", appntGender)
            .withString("record_type", recordType)
            .withString("docShow_config", docShowConfig)
            .withString("watermark_config", watermarkConfig)
            .withString("force_read_config", forceReadConfig)
            .withString("force_check_face_config", checkFaceConfig)
            .withString("record_local_config", recordLocalStr)
            .withString("rtc_config", rtcConfigStr)
            .withParcelable("appnt_insured_verify", appntInsuredVerifyQrcode)
            .withString("session_id", sessionId)
            .withString("applicant_birthday", applicantBirthday)
            .withInt("KEY_SPEECH_SPEED", speechSpeed)
            .navigation()
    }
    /**
     * 校验控件
     */
    private fun initCheckView() {
        // The callback runs when the checks finish. On full success checkResult unlocks the
        // buttons, and one second later the view is removed, which also stops the broadcast
        // rechecks.
        preRecordHintView = PreRecordHintView(this,appntInsuredVerifyQrcode,sessionId) {  allSuccess ->
            if (allSuccess) {
                // 环境校验通过
                lifecycleScope.launch {
                    checkResult = true
                    delay(1000)
                    mBinding?.clRootNoticeView?.removeView(preRecordHintView)
                }
            }
        }
        // The recheck button is looked up by id inside the SDK view; if it is not found, no click
        // listener is set.
        val viewById: MaterialButton? = preRecordHintView?.findViewById(com.welremex.shdr_sdk.R.id.btnRecheck)
        viewById?.setOnClickListener {
            preRecordHintView?.reCheckAll()
            ToastUtils.showShort("重新检测中")
        }
        // The view fills clRootNoticeView and covers the notice content until it is removed.
        mBinding?.clRootNoticeView?.addView(preRecordHintView,ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT))
    }
    /**
     * 网络请求
     */
    private fun getServiceData(){
        // Nothing is requested, and no loading is shown, when the applicant or its busiNum is
        // missing; policyList then stays null and both record paths stop early.
        applicantItem?.busiNum?.let {
            showLoading()
            mViewMode.loadMainPolicyDetail(arrayListOf(it),recordType,configCodes,false)
        }
    }
    /**
     * 初始化页面传递的数据
     */
    private fun initGetIntentData(){
        // All extras are optional: missing strings become "" or "default", gender becomes 0, and
        // the list becomes empty.
        applicantItem = intent.getParcelableExtra("KEY_APPLICANT")
        scanDateTime = intent.getStringExtra("KEY_SCAN_DATE_TIME")
        appntName = intent.getStringExtra("KEY_APPLICANT_NAME").orEmpty()
        appntGender = intent.getIntExtra("KEY_APPLICANT_GENDER", 0)
        recordType = intent.getStringExtra("KEY_RECORD_TYPE") ?: ""
        applicantList = intent.getParcelableArrayListExtra("KEY_APPLICANT_LIST") ?: ArrayList()
        from = intent.getStringExtra("KEY_FROM") ?: "default"
        // The millisecond timestamp gives each opening of this screen its own folder under the
        // app's external files directory.
        dirPath = "${this.getExternalFilesDir("")}/${System.currentTimeMillis()}"
        // Only RTC, DOCSHOW, WATERMARK and FORCEREAD are listed in the request codes.
        configCodes = ConfigUtils.generateConfigCodes(
            "RTC",
            "DOCSHOW",
            "WATERMARK",
            "FORCEREAD"
        )
    }
    /**
     * 点击事件
     */
    private fun initListener(){
        // The list index of each speed view maps to a speed code, so the order fast, normal, low
        // must match the mapping below.
        val speedViews = mutableListOf<TextView?>(mBinding?.tvSpeedFast,mBinding?.tvSpeedNormal,mBinding?.tvSpeedLow)
        // 默认 快速
        speechSpeed = 1
        // Fast is selected visually at start to match speechSpeed = 1.
        mBinding?.tvSpeedFast?.isSelected = true
        speedViews.forEach {view->
            view?.setOnClickListener {
                if (checkResult) {
                    // Example: tapping tvSpeedLow gives index 2, which falls to else, so
                    // speechSpeed becomes 3 and only that view stays selected.
                    val selectIndex = speedViews.indexOf(view)
                    speechSpeed = when (selectIndex) {
                        0 -> 1  //快
                        1 -> 2  //中
                        else -> 3   //慢
                    }
                    speedViews.forEach {
                        if (it != null) {
                            val temp = speedViews.indexOf(it)
                            it.isSelected = temp == speedViews.indexOf(view)
                        }
                    }
                    // 是否本地语音
                    isSelfSpeech = false
                }
            }
        }
        // The mode is stored only after the check passed; the remote button below stores it before
        // any gating.
        mBinding?.btnLocal?.setOnClickListener {     // 本地录制
            if (checkResult){
                MMKVUtil.encode("double_recording_mode", "local")
                onLocalRecord()
            }
        }
        mBinding?.btnRemote?.setOnClickListener {        // 远程录制
            MMKVUtil.encode("double_recording_mode", "remote")
            // Fast repeated taps only show a toast; the remote mode value has already been
            // written.
            if (ButtonUtils.isFastDoubleClick()) {
                ToastUtils.showShort("请不要多次点击远程录制")
            }else {
                if (checkResult){
                    // Each place watermark config is parsed from its JSON string; a null config
                    // passes its check, and only an on value of "none" blocks.
                    val agentPlace = Gson().fromJson(agentPlaceWatermarkConfig, AgentPlaceWatermarkConfig::class.java)
                    val holderPlace = Gson().fromJson(holderPlaceWatermarkConfig, HolderPlaceWatermarkConfig::class.java)
                    val insuredPlace = Gson().fromJson(insuredPlaceWatermarkConfig, InsuredPlaceWatermarkConfig::class.java)
                    // Checks run in order and the first failure shows its toast: RTC explicitly
                    // off, then agent, holder and insured watermark set to "none".
                    if (rtcConfig != null && !rtcConfig!!.on) {
                        ToastUtils.showShort("当前业务员未获得远程双录授权，请联系运营人员确认")
                    } else if (TextUtils.equals("none",agentPlace?.on)){
                        ToastUtils.showShort("未对代理人定位水印显示进行配置，无法远程双录，请联系管理员")
                    } else if (TextUtils.equals("none",holderPlace?.on)){
                        ToastUtils.showShort("未对投保人定位水印显示进行配置，无法远程双录，请联系管理员")
                    } else if (TextUtils.equals("none",insuredPlace?.on)){
                        ToastUtils.showShort("未对被保人定位水印显示进行配置，无法远程双录，请联系管理员")
                    } else {
                        // A request already in progress makes further valid taps do nothing.
                        if (!isStartRemoteService) {
                            onRemoteRecord()
                        }
                    }
                }
            }
        }
        // Leaving this screen runs onDestroy, which unregisters the receiver.
        mBinding?.toolbar?.setNavigationOnClickListener {
            finish()
        }

    }
    /**
     * 拼接远程录制参数并且跳转
     */
    private fun onRemoteRecord() {
        // Set first, so further clicks are ignored until it is cleared again.
        isStartRemoteService = true
        // Without loaded policy details no room can be described, so the guard is released and
        // nothing is sent.
        if (policyList == null) {
            isStartRemoteService = false
            return
        }
        // Cleared so repeated attempts do not add the same participants again.
        participants.clear()
        val policyNUms = ArrayList<String>()
        // The agent participant (role 1) is built from the first policy's agent, with the ID
        // number from Configs.agentInfo.
        val policy = policyList!![0]
        val agentItem = policy.agent
        participants.add(
            MeetingParticipant(
                1,
                agentItem.name,
                MappingUtils.mapGender(agentItem.gender),
                agentItem.birthday,
                idNo = Configs.agentInfo.idNo
            )
        )
        // The applicant participant (role 2) uses empty strings for a missing name or gender; the
        // birthday and certificate fields may be null.
        participants.add(
            MeetingParticipant(
                2,
                applicantItem?.applicant?.name.orEmpty(),
                MappingUtils.mapGender(applicantItem?.applicant?.gender.orEmpty()),
                applicantItem?.applicant?.birthday,
                applicantItem?.applicant?.certiType,
                applicantItem?.applicant?.certiCode
            )
        )
        // Insured persons are collected from map keys and products of every policy; only the first
        // one becomes participant 3.
        val insuredList = ArrayList<Insured>()
        // Policy numbers come from every loaded policy, in list order.
        for (item in policyList!!) {
            if (item.map != null) {
                for (e in item.map!!) {
                    insuredList.add(e.key)
                }
            }
            policyNUms.add(item.content.busiNum)
            for (product in item.content.products) {
                insuredList.add(product.insured)
            }
            if (item.map != null) {
                for (e in item.map!!) {
                    insuredList.add(e.key)
                }
            }
        }
        // 仅加入第一位被保人，没有被保人时抛出异常
        insuredList.first { insured ->
            participants.add(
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
        // The room request carries the agent code, the joined policy numbers, the participants and
        // the record type; the answer arrives through createRoomResponseLiveData or
        // createRoomFailLiveData.
        val createRoomRequest = CreateRoomRequest(
            Configs.agentInfo.agentCode,
            StringUtils.policyNum2Str(policyNUms),
            participants,
            recordType
        )

        // isStartRemoteService stays true until one of those observers or the meeting login
        // callback clears it.
        mViewMode.createRoom(createRoomRequest)

    }
    /**
     * 本地录制
     */
    private fun onLocalRecord() {
        // Policy numbers are gathered from every loaded policy; a null policyList leaves the list
        // empty.
        val policyNums = ArrayList<String>()
        policyList?.forEach { policyDetailItem: PolicyDetailItem ->
            policyNums.add(policyDetailItem.content.busiNum)
        }
        // Empty when details never loaded or contained no policies, so no session is requested.
        if (policyNums.isEmpty()) {
            ToastUtils.showShort("policyNums 为空")
        } else {
            // The response is handled by the localVerifyResponseLiveData observer, which decides
            // whether agent verification is needed.
            mViewMode.getVerifySession(LocalVerifySessionRequest(
                StringUtils.policyNum2Str(policyNums),
                Configs.deviceId))

        }
    }

    /**
     * Unregistering before super.onDestroy stops broadcasts from reaching a destroyed screen.
     */
    override fun onDestroy() {
        unRegisterBroadcastReceiver()
        super.onDestroy()
    }
}
