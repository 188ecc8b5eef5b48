/*
 * Callbacks the rectify presenter uses to return results to the screen. Each request has a success
 * method and a failure method, and every failure carries a message string for display.
 */
package com.welremex.shdr_sdk.rectify.fragment.contract

import com.welremex.shdr_sdk.base.BaseView
import com.welremex.shdr_sdk.service.model.CreateRoomResponse
import com.welremex.shdr_sdk.service.model.LocalVerifyResponse
import com.welremex.shdr_sdk.service.model.VerifySMSResponse

interface IRectifyView : BaseView {

    fun getVerifySessionSucc(response: LocalVerifyResponse)

    fun getVerifySessionFail(message: String)

    fun sendSMSSucc()

    fun sendSMSFail(message: String)

    fun verifySMSSucc(response: VerifySMSResponse)

    fun verifySMSFail(message: String)

    fun createRoomFail(message: String)

    fun createRoomSucc(response: CreateRoomResponse)
}
