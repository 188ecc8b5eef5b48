package com.welremex.shdr_sdk.personalcenter.contract

import com.welremex.shdr_sdk.base.BasePresenter

/**
 * 个人中心共用Presenter
 */
interface IPersonalCenterPresenter:BasePresenter<IPersonalCenterView> {

    /**
     * 获取证件信息
     */
    fun getAgentCertiInfoFromTpsl(agentCode: String, certiTypes: String?)

}
