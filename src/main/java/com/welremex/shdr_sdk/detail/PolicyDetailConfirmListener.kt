package com.welremex.shdr_sdk.detail

import com.welremex.shdr_sdk.detail.contract.IPolicyDetailPresenter
import com.welremex.shdr_sdk.detail.ui.AddPolicyDialog
import com.welremex.shdr_sdk.service.model.PolicyListItem

/**
 * Passes the dialog's chosen policies to the activity's presenter. The last flag is true only when
 * the activity's from is "trial".
 */
class PolicyDetailConfirmListener constructor(private val activity: PolicyDetailActivity) :
    AddPolicyDialog.OnConfirmListener {

    override fun onConfirm(policyList: ArrayList<PolicyListItem>) {
        activity.presenter.loadPolicyDetail(
            policyList,
            activity.recordType,
            activity.configCodes,
            activity.from == "trial"
        )
    }
}
