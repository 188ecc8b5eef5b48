package com.welremex.shdr_sdk.service.model

import java.util.ArrayList

/**
 * 质检码实体
 */
data class CheckResult(
    val contNo: String,  // 合同ID
    val stateFlag: String,  // 质检结果
    val stateDesc: String,   // 返回结果描述信息
    val thumbnailUrl: String?,//质检视频截图
    val videoUrl: String?, //质检视频地址
    val qcPoint: ArrayList<CheckPoint>
)
