package com.welremex.shdr_sdk.service.model

import java.util.ArrayList

/**
 * 开始录制请求数据结构
 */
data class MeetingVerifyRecordStartRequest(
    val agentCode: String,
    val appSource: String,
    val busiNums: String,
    /**
     * 录制模式
     * full:全量
     * part:部分
     */
    val recordMode: String,
    val roomId: Int,
    val geoLocations: ArrayList<GeoLocation>?
)
