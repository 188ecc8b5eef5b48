package com.welremex.shdr_sdk.service.model

/**
 * 获取面签链接结构
 * @param agentCheckStatus 业务员是否有校验
 * @param appntInsuredCheckStatus 投保人是否有校验
 * @param identityCheckSession 面签流程发起后，如果唤起H5面签，该字段内容为身份校验token
 * @param agentCheckInfo 已校验的业务员校验信息
 * @param appntInsuredCheckQrcodeInfo 已校验的投保人和被保人校验信息
 */
data class LocalVerifyResponse(
    val agentCheckStatus: String,
    val appntInsuredCheckStatus: String, //	string 查询投保人、被保人信息校验状态：业务员信息校验状态 0-不需要校验，1-待校验（调起校验接口），2-校验成功，3-校验失败
    val identityCheckSession: String?,//	string  面签流程发起后，如果唤起H5面签，该字段内容为身份校验token，调接口查校验状态需要传这个参数
    val agentCheckInfo: AgentCheckInfo?, // agency_check_info	string 已校验的业务员校验信息
    val appntInsuredCheckQrcodeInfo: QRCode? //	appnt_insured_check_qrcode_info	string 已校验的投保人和被保人校验信息
) {
    /**
     * Only status "1" (still to be checked) gives false; "0", "2", "3" and any unlisted value all
     * give true.
     */
    fun agentVerifySucc(): Boolean {
        return agentCheckStatus != "1"
    }

}
