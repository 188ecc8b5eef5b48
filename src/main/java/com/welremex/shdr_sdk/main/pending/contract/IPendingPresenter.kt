package com.welremex.shdr_sdk.main.pending.contract

import com.welremex.shdr_sdk.base.BasePresenter

/**
 * @package com.welremex.shdr_sdk.main.pending.contract
 * 待核保接口
 */
interface IPendingPresenter : BasePresenter<IPendingView> {
    /**
     * 加载保单列表
     */
    fun loadPolicyList()
}
