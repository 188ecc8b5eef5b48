/*
 * Lets the user pick a remote-session scene, then hands off to MeetingActivity. initData copies
 * the incoming intent extras into fields and parses the "rtc_config" JSON with Gson. It fills two
 * lists from that config's scenes: one the user taps to choose a scene, and one showing a sharing
 * hint for each recognised scene. A tap records the scene label, maps it to a role code, puts the
 * stored fields on a new intent and closes this screen. All fields are set in initData before any
 * click can read them.
 */
package com.example.home.ui

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.common.base.BaseActivity
import com.example.home.R
import com.example.home.databinding.ActivityRemoteSceneSelectionBinding
import com.google.gson.Gson
import com.welremex.shdr_sdk.detail.RoleEntity
import com.welremex.shdr_sdk.rtc.MeetingActivity
import com.welremex.shdr_sdk.service.model.MeetingParticipant
import com.welremex.shdr_sdk.service.model.RtcConfig
import com.welremex.shdr_sdk.utils.DateUtils

class RemoteSceneSelectionActivity : BaseActivity<ActivityRemoteSceneSelectionBinding>() {

    override fun getLayoutId(): Int = R.layout.activity_remote_scene_selection

    /**
     * Holds extras copied in initData so the click handler can forward them later, mostly under
     * the same extra keys.
     */
    private var policyNumList: ArrayList<String> = ArrayList()
    private lateinit var participants: ArrayList<MeetingParticipant>
    private var from = "default"
    private var pageFrom = "default"
    private var dirPath: String = ""
    private var idList: ArrayList<RoleEntity>? = null
    private var scanDateTime: String? = null

    private var appntName: String = ""
    private var appntGender: Int = 0
    private var appntBirthDay: String? = null
    private var appntAge: Int = 0
    private var recordType: String=""
    private var roomId: Int = 0
    private var userId: String=""
    private var speechSpeed: Int = 1

    /**
     * Read from the same "id_num" extra as idList, but falls back to an empty list so the outgoing
     * putParcelableArrayListExtra always gets a list.
     */
    private var roles: ArrayList<RoleEntity> = ArrayList()
    /**
     * Role codes for the chosen scene, appended in the click handler and sent on as
     * "app_roles_list".
     */
    private var appRoles:ArrayList<String> = ArrayList()
    private var customerSlide: Boolean = false
    private var docShowConfig: String?= null
    private var watermarkConfig: String?= null
    private var agentPlaceWatermarkConfig: String?= null
    private var holderPlaceWatermarkConfig: String?= null
    private var insuredPlaceWatermarkConfig: String?= null
    private var forceReadConfig: String? = null
    private var rtcConfig: RtcConfig? = null
    /**
     * The raw JSON text is kept beside the parsed copy so the next screen receives exactly the
     * string this one was given.
     */
    private var rtcConfigStr: String? = null
    /**
     * Label of the tapped scene, forwarded as "selected_scene".
     */
    private var selectedSceneStr: String = ""

    override fun initData(savedInstanceState: Bundle?) {
        // Missing list extras become empty lists rather than null.
        policyNumList = intent.getStringArrayListExtra("policy_num_list") ?: ArrayList()
        participants = intent.getParcelableArrayListExtra<MeetingParticipant>("participant_list") ?: ArrayList()
        dirPath = intent.getStringExtra("dir_path") ?: ""
        from = intent.getStringExtra("from") ?: "default"
        pageFrom = intent.getStringExtra("page_from") ?: "default"
        idList = intent.getParcelableArrayListExtra<RoleEntity>("id_num")
        scanDateTime = intent.getStringExtra("scan_date_time")

        appntName = intent.getStringExtra("applicant_name") ?: ""
        appntGender = intent.getIntExtra("applicant_gender", 0)
        appntBirthDay = intent.getStringExtra("applicant_birthday")
        // Computed from the birthday string by DateUtils.
        appntAge = DateUtils.getAge(appntBirthDay)

        recordType = intent.getStringExtra("record_type") ?: ""
        roomId = intent.getIntExtra("roomId", 0)
        userId = intent.getStringExtra("userId") ?: ""
        // Defaults to 1 when the extra is absent, matching the field initializer.
        speechSpeed = intent.getIntExtra("KEY_SPEECH_SPEED", 1)

        roles = intent.getParcelableArrayListExtra<RoleEntity>("id_num") ?: ArrayList()
        customerSlide= intent.getBooleanExtra("customer_slide", false)
        docShowConfig = intent.getStringExtra("docShow_config")
        watermarkConfig = intent.getStringExtra("watermark_config")
        agentPlaceWatermarkConfig = intent.getStringExtra("agent_place_watermark_config")
        holderPlaceWatermarkConfig = intent.getStringExtra("holder_place_watermark_config")
        insuredPlaceWatermarkConfig = intent.getStringExtra("insured_place_watermark_config")
        forceReadConfig = intent.getStringExtra("force_read_config")
        rtcConfigStr = intent.getStringExtra("rtc_config")
        // Gson returns null for a null string, so when "rtc_config" is missing rtcConfig is null,
        // the scene list gets null data and no tips are built.
        rtcConfig = Gson().fromJson(intent.getStringExtra("rtc_config"), RtcConfig::class.java)

        mBinding?.rvSelectRemoteType?.layoutManager = LinearLayoutManager(this)
        // The adapter's data is rtcConfig.scenes itself, so a tapped position indexes those scene
        // strings.
        val adapter = SelectRemoteTypeAdapter(R.layout.item_select_remote_type, rtcConfig?.scenes)
        mBinding?.rvSelectRemoteType?.adapter = adapter
        adapter.setOnItemClickListener { adapter, _, position ->
            val item: String = adapter.data[position] as String
            selectedSceneStr = item


            // Only some scenes add a role code. For example, "业务员和监护人在一地，投保人异地" adds "2", while
            // "业务员与投保人异地" hits an empty branch and leaves appRoles empty. A label matching no
            // branch also adds nothing.
            when (item) {
                "业务员与投保人为同一人，业务员与被保人异地" -> {
                    appRoles.add("0")
                }
                "业务员和投保人一地，被保人异地" -> {
                    appRoles.add("0")
                }
                "业务员与被保人为同一人，业务员与投保人异地" -> {
                    appRoles.add("1")
                }
                "业务员与投保人为同一人，业务员与监护人异地" -> {
                    appRoles.add("0")
                }
                "业务员和投保人一地，监护人异地" -> {
                    appRoles.add("0")
                }
                "投保人与被保人为同一人，业务员与投保人异地" -> {
                }
                "业务员、投保人、被保人三人异地" -> {
                }
                "业务员与投保人异地" -> {
                }
                "业务员和监护人在一地，投保人异地" -> {
                    appRoles.add("2")
                }
                "业务员在一地，被保人和投保人在另一地" -> {
                }
                "业务员在一地，监护人和投保人在另一地" -> {
                }
                "业务员、投保人、监护人三人异地" -> {
                }
                "业务员和被保人在一地，投保人异地" -> {
                    appRoles.add("1")
                }
            }

            // Every stored field is passed on here, together with the selected scene and its role
            // codes.
            val intent = Intent(this, MeetingActivity::class.java)
            intent.putStringArrayListExtra("policy_num_list", policyNumList)
            intent.putParcelableArrayListExtra("participant_list", participants)
            intent.putStringArrayListExtra("app_roles_list", appRoles)
            intent.putExtra("dir_path", dirPath)
            intent.putExtra("from", from)
            // The "id_num" key carries roles, the non-null copy of the incoming list.
            intent.putParcelableArrayListExtra("id_num", roles)
            intent.putExtra("scan_date_time", scanDateTime

            )
            intent.putExtra("applicant_name", appntName)
            intent.putExtra("applicant_gender", appntGender)

            intent.putExtra("record_type", recordType)
            intent.putExtra("roomId", roomId)
            intent.putExtra("userId", userId)
            intent.putExtra("customer_slide", customerSlide)
            intent.putExtra("docShow_config", docShowConfig)
            intent.putExtra("watermark_config", watermarkConfig)
            intent.putExtra("agent_place_watermark_config", agentPlaceWatermarkConfig)
            intent.putExtra("holder_place_watermark_config", holderPlaceWatermarkConfig)
            intent.putExtra("insured_place_watermark_config", insuredPlaceWatermarkConfig)
            intent.putExtra("selected_scene", selectedSceneStr)
            intent.putExtra("force_read_config", forceReadConfig)
            intent.putExtra("applicant_birthday", appntBirthDay)
            // Forwards the original JSON string, not a re-serialized rtcConfig.
            intent.putExtra("rtc_config", rtcConfigStr)
            intent.putExtra("KEY_SPEECH_SPEED", speechSpeed)
            startActivity(intent)
            // Called after startActivity so pressing back in the meeting does not return to this
            // selection screen.
            finish()
        }

        val descData = mutableListOf<String>()
        // Tips are built in the same order as rtcConfig.scenes. A scene with no matching branch
        // adds no tip, so a tip's position need not match its scene's position in the other list.
        rtcConfig?.scenes?.forEach { scene ->
            when (scene) {
                "业务员与投保人为同一人，业务员与被保人异地" -> {
                    descData.add("选择场景“业务员与投保人为同一人，业务员与被保人异地”后，邀请链接分享给被保人。")
                }
                "业务员和投保人一地，被保人异地" -> {
                    descData.add("选择场景“业务员和投保人一地，被保人异地”后，邀请链接分享给被保人。")
                }
                "业务员与被保人为同一人，业务员与投保人异地" -> {
                    descData.add("选择场景“业务员与被保人为同一人，业务员与投保人异地”后，邀请链接分享给投保人。")
                }
                "业务员与投保人为同一人，业务员与监护人异地" -> {
                    descData.add("选择场景“业务员与投保人为同一人，业务员与监护人异地”后，邀请链接分享给监护人。")
                }
                "业务员和投保人一地，监护人异地" -> {
                    descData.add("选择场景“业务员和投保人一地，监护人异地”后，邀请链接分享给监护人。")
                }
                "投保人与被保人为同一人，业务员与投保人异地" -> {
                    descData.add("选择场景“投保人与被保人为同一人，业务员与投保人异地”后，邀请链接分享给投保人。")
                }
                "业务员、投保人、被保人三人异地" -> {
                    descData.add("选择场景“业务员、投保人、被保人三人异地”后，邀请链接分享给投保人、被保人。")
                }
                "业务员、投保人、监护人三人异地" -> {
                    descData.add("选择场景“业务员、投保人、监护人三人异地”后，邀请链接分享给投保人、监护人。")
                }
                "业务员与投保人异地" -> {
                    descData.add("选择场景“业务员与投保人异地”后，邀请链接分享给投保人。")
                }
                "业务员和监护人在一地，投保人异地" -> {
                    descData.add("选择场景“业务员和监护人在一地，投保人异地”后，邀请链接分享给投保人。")
                }
                "业务员和被保人在一地，投保人异地" -> {
                    descData.add("选择场景“业务员和被保人在一地，投保人异地”后，邀请链接分享给投保人。")
                }
                "业务员在一地，被保人和投保人在另一地" -> {
                    descData.add("选择场景“业务员在一地，被保人和投保人在另一地”后，邀请链接分享给投保人。")
                }
                "业务员在一地，监护人和投保人在另一地" -> {
                    descData.add("选择场景“业务员在一地，监护人和投保人在另一地”后，邀请链接分享给投保人。")
                }
            }
        }

        mBinding?.rvSelectRemoteTypeTips?.layoutManager = LinearLayoutManager(this)
        // The arguments come in the opposite order from SelectRemoteTypeAdapter: data first, then
        // the layout.
        val itemAdapter = SelectRemoteTypeTipsAdapter(descData,R.layout.item_select_remote_type_tips)
        mBinding?.rvSelectRemoteTypeTips?.adapter = itemAdapter

        // The toolbar back arrow closes the screen without starting a meeting.
        mBinding?.toolbar?.setNavigationOnClickListener {
            finish()
        }
    }
}
