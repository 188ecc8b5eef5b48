/*
 * Presenter contract for loading a policy's detail items and its configuration for the bound view.
 */
package com.welremex.shdr_sdk.upload.fragment.contract

import com.welremex.shdr_sdk.base.BasePresenter

interface IUploadPolicyDetailPresenter : BasePresenter<IUploadPolicyDetailView> {

    fun loadPolicyDetail(nums: String, recordType: String, configCodes: String)
}
