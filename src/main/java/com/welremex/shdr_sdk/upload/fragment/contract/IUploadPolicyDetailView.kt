/*
 * View callbacks that receive either the policy detail list paired with its configuration, or a
 * failure message that may be null or empty.
 */
package com.welremex.shdr_sdk.upload.fragment.contract

import com.welremex.shdr_sdk.base.BaseView
import com.welremex.shdr_sdk.service.model.ConfigResponse
import com.welremex.shdr_sdk.service.model.PolicyDetailItem

interface IUploadPolicyDetailView : BaseView {

    fun loadSucc(list: ArrayList<PolicyDetailItem>, response: ConfigResponse)

    fun loadFail(message: String?)
}
