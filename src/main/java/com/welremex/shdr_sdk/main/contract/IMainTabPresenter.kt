/*
 * Presenter contract that checks an agent's certificate state by code.
 */
package com.welremex.shdr_sdk.main.contract

import com.welremex.shdr_sdk.base.BasePresenter

interface IMainTabPresenter : BasePresenter<IMainTabView> {
    fun checkAgentCertiInfoState(agentCode: String)
}
