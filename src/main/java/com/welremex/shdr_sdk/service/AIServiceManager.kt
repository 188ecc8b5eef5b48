package com.welremex.shdr_sdk.service

import com.welremex.shdr_sdk.utils.Configs

/**
 * Retrofit for the AI services on Configs.aiBaseUrl.
 */
class AIServiceManager private constructor() : ServiceManager({ Configs.aiBaseUrl }) {

    companion object {
        @get:JvmName("instanceProp")
        val instance = AIServiceManager()

        fun getInstance() = instance
    }
}
