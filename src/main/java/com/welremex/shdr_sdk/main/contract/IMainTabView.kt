/*
 * Callbacks the main tab screen gets from its presenter: a model on success, a message on failure.
 */
package com.welremex.shdr_sdk.main.contract

import com.welremex.shdr_sdk.base.BaseView
import com.welremex.shdr_sdk.personalcenter.service.model.CheckAgentCertiInfoStateModel

interface IMainTabView : BaseView {
    fun checkAgentCertiInfoStateFail(message: String)
    fun checkAgentCertiInfoStateSucc(model: CheckAgentCertiInfoStateModel)
}
