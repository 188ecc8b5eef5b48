/*
 * Declares the presenter side of the policy detail screen: loading main or selected policy
 * details, fetching config, getting a verify session, sending and checking an SMS code, and
 * creating a room. Each of the seven methods has a like-named Succ and Fail pair in
 * IPolicyDetailView.
 */
package com.welremex.shdr_sdk.detail.contract

import com.welremex.shdr_sdk.base.BasePresenter
import com.welremex.shdr_sdk.service.model.CreateRoomRequest
import com.welremex.shdr_sdk.service.model.LocalVerifySessionRequest
import com.welremex.shdr_sdk.service.model.PolicyDetailItem
import com.welremex.shdr_sdk.service.model.PolicyListItem
import com.welremex.shdr_sdk.service.model.SendSMSRequest
import com.welremex.shdr_sdk.service.model.VerifySMSRequest

import java.util.ArrayList

/**
 * 项目描述：
 *      保司详情  p层
 */

interface IPolicyDetailPresenter: BasePresenter<IPolicyDetailView> {
    /**
     * Takes plain String numbers, while loadPolicyDetail takes PolicyListItem objects and
     * getConfig takes PolicyDetailItem objects; trial defaults to false, so callers may leave it
     * out.
     */
    fun loadMainPolicyDetail(nums: ArrayList<String>, recordType: String, configCodes: String,  trial: Boolean = false)

    fun loadPolicyDetail(nums: ArrayList<PolicyListItem>, recordType: String, configCodes: String,  trial: Boolean = false)

    fun getVerifySession(request: LocalVerifySessionRequest)

    /**
     * The SMS calls take a sessionId apart from the request; isResend defaults to false.
     */
    fun sendSMS(sessionId: String, request: SendSMSRequest, isResend: Boolean = false)

    fun verifySMS(sessionId: String, request: VerifySMSRequest)

    fun getConfig(nums: ArrayList<PolicyDetailItem>, recordType: String, configCodes: String, trial: Boolean = false)

    fun createRoom(request: CreateRoomRequest)
}
