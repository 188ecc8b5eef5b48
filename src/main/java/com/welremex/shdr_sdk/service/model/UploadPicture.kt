package com.welremex.shdr_sdk.service.model

/**
 * Only busiType is required. The three docSign fields can be set after construction, default to
 * null, and changing them changes equals and hashCode.
 */
data class UploadPicture(
    val picName: String?,
    val stepName: String?,
    val picType: String?,
    val pointId: String?,
    val busiType: String, //业务类型，包括idcard：身份证，bankcard：银行卡，common：常规，sign：签字
    val timeNode: Int?,//时间节点1:开始指静脉识别之前（默认）； 2：开始身份证识别之前；3：开始身份证识别之后；4:视频对话之后； 5:视频对话之前
    val pointAiCheck: String?,//AI检查：1-客户状态检查 2-周边环境检查 3-逻辑问询1 4-逻辑问询2 5-逻辑问询3 6-AI校验结果
    val pointAiCheckDesc: String?,//AI检查描述
    val pointStartTime: Int?,//AI审核点生成的开始时间
    val pointEndTime: Int?,//AI审核点生成的结束时间
    val pointAiCheckTime: Int?,//AI回复内容的时间点
    val pointTalkEndTime: Int?,//对话结束时间
    var docSignResult: Boolean? = null,  // 文件签字结果，null表示未检测
    var docSignNeed: Boolean? = null,  //是否需要签名
    var docSignFailReason: String? = null  // 检测失败原因
)
