/*
 * Callbacks a view implements to receive the loaded policy list, or a failure code with a message
 * to show.
 */
package com.welremex.shdr_sdk.main.inspecting.contract

import com.welremex.shdr_sdk.base.BaseView
import com.welremex.shdr_sdk.service.model.PolicyListItem

/**
 * @package com.welremex.shdr_sdk.main.inspecting.contract
 * 在检查接口
 */
interface IInspectingView : BaseView {

    fun loadSucc(list: ArrayList<PolicyListItem>)

    fun loadFail(exceptionType: Int, errorMessage: String)
}
