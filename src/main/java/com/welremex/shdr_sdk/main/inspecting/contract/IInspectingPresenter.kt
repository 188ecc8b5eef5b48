package com.welremex.shdr_sdk.main.inspecting.contract

import com.welremex.shdr_sdk.base.BasePresenter

/**
 * @package com.welremex.shdr_sdk.main.inspecting.contract
 * 在检查接口
 */
interface IInspectingPresenter : BasePresenter<IInspectingView> {
    /**
     * 加载保单列表
     */
    fun loadPolicyList()
}
