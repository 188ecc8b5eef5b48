/*
 * Callbacks answering each IUpdateIDPhotoPresenter request with either a success or a failure
 * outcome.
 */
package com.welremex.shdr_sdk.personalcenter.contract

import com.welremex.shdr_sdk.base.BaseView
import com.welremex.shdr_sdk.personalcenter.service.model.AgentCertiInfoResponse

interface IUpdateIDPhotoView : BaseView {
    /**
     * 获取证件信息
     */
    fun getAgentCertiInfoFromHMSucc(respone: AgentCertiInfoResponse)

    fun getAgentCertiInfoFromHMFail(message: String)

    /**
     * 提交证件信息
     */
    fun submitSucc()

    /**
     * Only the failure callback carries a message.
     */
    fun submitFail(message: String)

}
