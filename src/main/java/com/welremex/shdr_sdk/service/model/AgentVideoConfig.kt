package com.welremex.shdr_sdk.service.model

/**
 * ================================================
 *描述:业务员视频开关
 */
data class AgentVideoConfig (
        val on: String
    )
