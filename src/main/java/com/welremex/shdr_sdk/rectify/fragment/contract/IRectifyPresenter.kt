/*
 * Declares what a rectify screen can ask of its presenter: load a verify session, send or resend
 * an SMS code, check that code, and create a room; results come back through IRectifyView.
 */
package com.welremex.shdr_sdk.rectify.fragment.contract

import com.welremex.shdr_sdk.base.BasePresenter
import com.welremex.shdr_sdk.service.model.CreateRoomRequest
import com.welremex.shdr_sdk.service.model.LocalVerifySessionRequest
import com.welremex.shdr_sdk.service.model.SendSMSRequest
import com.welremex.shdr_sdk.service.model.VerifySMSRequest

interface IRectifyPresenter : BasePresenter<IRectifyView> {
    fun getVerifySession(request: LocalVerifySessionRequest)
    fun sendSMS(sessionId: String, request: SendSMSRequest, isResend: Boolean = false)
    fun verifySMS(sessionId: String, request: VerifySMSRequest)
    fun createRoom(request: CreateRoomRequest)
}
