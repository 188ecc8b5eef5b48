/*
 * Pairs the presenter and view for the policy detail screen: one load call takes the policy
 * numbers, record type and config codes, and success delivers the detail items together with the
 * configuration response.
 */
package com.welremex.shdr_sdk.rectify.fragment.contract

import com.welremex.shdr_sdk.base.BasePresenter
import com.welremex.shdr_sdk.base.BaseView
import com.welremex.shdr_sdk.service.model.ConfigResponse
import com.welremex.shdr_sdk.service.model.PolicyDetailItem

import java.util.ArrayList

interface RectifyPolicyDetailContract {
    interface IRectifyPolicyDetailView : BaseView {
        fun loadSucc(list: ArrayList<PolicyDetailItem>, response: ConfigResponse)
        fun loadFail(message: String)
    }

    interface IRectifyPolicyDetailPresenter : BasePresenter<IRectifyPolicyDetailView> {
        fun loadPolicyDetail(nums: String, recordType: String, configCodes: String)
    }

}
