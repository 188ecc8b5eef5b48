/*
 * Callback contract the policy detail screen implements to receive presenter results. Every
 * request has a Succ method and a Fail method taking a nullable message. Each Succ method carries
 * its response except sendSMSSucc, which carries nothing.
 */
package com.welremex.shdr_sdk.detail.contract

import com.welremex.shdr_sdk.base.BaseView
import com.welremex.shdr_sdk.service.model.ConfigResponse
import com.welremex.shdr_sdk.service.model.CreateRoomResponse
import com.welremex.shdr_sdk.service.model.LocalVerifyResponse
import com.welremex.shdr_sdk.service.model.PolicyDetailItem
import com.welremex.shdr_sdk.service.model.PolicyListItem
import com.welremex.shdr_sdk.service.model.VerifySMSResponse

import java.util.ArrayList

/**
 * 项目描述：
 *      保司详情  v层
 */

interface IPolicyDetailView: BaseView {
    /**
     * Delivers the detail items together with a ConfigResponse, so one callback hands the view
     * both.
     */
    fun loadMainPolicyDetailSucc(list: ArrayList<PolicyDetailItem>, response: ConfigResponse)

    /**
     * Every Fail message is String?, so implementers must handle a null message.
     */
    fun loadMainPolicyDetailFail(message: String?)


    /**
     * Unlike the main load, this also hands back selectedList, the PolicyListItem choices, next to
     * the detail items and config.
     */
    fun loadPolicyDetailSucc(list: ArrayList<PolicyDetailItem>, selectedList: ArrayList<PolicyListItem>, response: ConfigResponse)

    fun loadPolicyDetailFail(message: String?)


    fun getVerifySessionSucc(response: LocalVerifyResponse)

    fun getVerifySessionFail(message: String?)


    fun sendSMSSucc()

    fun sendSMSFail(message: String?)


    fun verifySMSSucc(response: VerifySMSResponse)

    fun verifySMSFail(message: String?)

    fun getConfigSucc(response: ConfigResponse)

    fun getConfigFail(message: String?)

    fun createRoomFail(message: String?)

    fun createRoomSucc(response: CreateRoomResponse)

}
