/*
 * Keeps SDK state in companion fields shared across the process: fixed client identifiers, URLs
 * derived from RetrofitManager.serverUrl on each read, values set at runtime, and the three
 * parameter objects that initConfigParams parses from the server's config list. The instance
 * methods only write these fields; init sets source.
 */
package com.welremex.shdr_sdk.utils

import com.example.common.network.RetrofitManager
import com.welremex.shdr_sdk.login.TPSLConfig
import com.welremex.shdr_sdk.service.model.AIParams
import com.welremex.shdr_sdk.service.model.AgentInfo
import com.welremex.shdr_sdk.service.model.ConfigDataItem
import com.welremex.shdr_sdk.service.model.MergeRecordParams
import com.welremex.shdr_sdk.service.model.VideoParams

/**
 * SDK-wide settings. Every server URL comes from the app's one server setting, whatever the
 * environment (DEV, TEST and PRO all use it).
 */
class Configs private constructor() {

    fun init(tpslConfig: TPSLConfig) {
        source = tpslConfig.source
    }

    /**
     * Each configValue is a JSON string; a code missing from the list clears its params.
     */
    fun initConfigParams(items: ArrayList<ConfigDataItem>?) {
        // A null items list is handled as an empty one, so all three params are reset.
        val list = items ?: arrayListOf()
        videoParams = GsonUtils.parseObject(ConfigUtils.parseConfigValue(ConfigCode.RECORD, list), VideoParams::class.java)
        aiParams = GsonUtils.parseObject(ConfigUtils.parseConfigValue(ConfigCode.AICHECK, list), AIParams::class.java)
        multiInOneParams = GsonUtils.parseObject(ConfigUtils.parseConfigValue(ConfigCode.MULTIINONE, list), MergeRecordParams::class.java)
    }

    companion object {
        val instance = Configs()

        val baseUrl: String get() = RetrofitManager.serverUrl
        val aiBaseUrl: String get() = baseUrl
        val wsUrl: String get() = baseUrl.replaceFirst("http", "ws") + "ws/asr"
        val clientId = "tpsl-demo"
        val clientSecret = "tpsl-demo-secret"
        val speechAppid = "tpsl-demo"
        val uploadBucketName = "tpsl-demo"

        var source = ""
        var deviceId = ""
        var accessToken: String? = null
        var loginMode = ""
        /**
         * The JvmName stops the property getter from clashing with getAgentInfo() below on the
         * JVM.
         */
        @get:JvmName("agentInfoProp")
        var agentInfo = AgentInfo("", "", "", "", "", 0, "", "", 0, "")
        fun getAgentInfo() = agentInfo
        var videoParams: VideoParams? = null
        var aiParams: AIParams? = null
        var multiInOneParams: MergeRecordParams? = null
    }
}
