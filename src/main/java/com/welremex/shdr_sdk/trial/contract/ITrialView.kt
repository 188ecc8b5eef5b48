/*
 * View callbacks receiving either the loaded trial policy list or a failure message.
 */
package com.welremex.shdr_sdk.trial.contract

import com.welremex.shdr_sdk.base.BaseView
import com.welremex.shdr_sdk.service.model.PolicyListItem

interface ITrialView : BaseView {
    fun loadTrialPolicySucc(list: ArrayList<PolicyListItem>)
    fun loadTrialPolicyFail(message: String)
}
