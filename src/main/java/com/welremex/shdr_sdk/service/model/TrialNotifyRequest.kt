package com.welremex.shdr_sdk.service.model

/**
 * 试算结果通知
 * @property orgCode 管理机构代码
 * @property agentCode 业务来源组织代码
 * @property agentName 业务来源组织名称
 * @property busiNums 试算成功的业务号
 * @property trialDateTime 试算时间
 */
data class TrialNotifyRequest(
    val orgCode: String,
    val agentCode: String,
    val agentName: String,
    val busiNums: String,
    val trialDateTime: String
)
