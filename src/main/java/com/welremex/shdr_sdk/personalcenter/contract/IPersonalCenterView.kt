/*
 * Callbacks a personal-center screen implements to receive certificate info loaded from Tpsl, or a
 * failure message.
 */
package com.welremex.shdr_sdk.personalcenter.contract

import com.welremex.shdr_sdk.base.BaseView
import com.welremex.shdr_sdk.personalcenter.service.model.AgentCertiInfoResponse

/**
 * 个人中心共用View
 */
interface IPersonalCenterView : BaseView {

    /**
     * 获取证件信息
     */
    fun getAgentCertiInfoFromTpslSucc(respone: AgentCertiInfoResponse)
    /**
     * Receives only failure text, never an exception.
     */
    fun getAgentCertiInfoFromTpslFail(message: String)
}
