/*
 * Callbacks that receive the loaded policy list or a failure type code with a message to show.
 */
package com.welremex.shdr_sdk.main.finished.contract

import com.welremex.shdr_sdk.base.BaseView
import com.welremex.shdr_sdk.service.model.PolicyListItem

interface IFinishedView : BaseView {
    fun loadSucc(list: ArrayList<PolicyListItem>)
    fun loadFail(exceptionType: Int, errorMessage: String)
}
