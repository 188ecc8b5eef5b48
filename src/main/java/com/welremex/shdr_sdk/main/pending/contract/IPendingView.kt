/*
 * Callbacks for the pending view: a loaded policy list, or a failure code with a message to show.
 */
package com.welremex.shdr_sdk.main.pending.contract

import com.welremex.shdr_sdk.base.BaseView
import com.welremex.shdr_sdk.service.model.PolicyListItem

/**
 * @package com.welremex.shdr_sdk.main.pending.contract
 * 待核保接口
 */
interface IPendingView : BaseView {

    fun loadSucc(list: ArrayList<PolicyListItem>)

    fun loadFail(exceptionType: Int, errorMessage: String)

}
