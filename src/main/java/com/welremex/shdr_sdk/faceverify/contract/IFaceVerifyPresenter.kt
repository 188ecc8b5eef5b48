/*
 * Defines the presenter calls for face and SMS verification. Every request needs a sessionId, and
 * the face check also takes the video path and an optional location.
 */
package com.welremex.shdr_sdk.faceverify.contract

import com.welremex.shdr_sdk.base.BasePresenter
import com.welremex.shdr_sdk.service.model.SendSMSRequest
import com.welremex.shdr_sdk.service.model.VerifySMSRequest

interface IFaceVerifyPresenter : BasePresenter<IFaceVerifyView> {
    fun verifyFace(sessionId: String, userInfo: String, filePath: String, latitude: Double?, longitude: Double?)
    /**
     * Callers that leave out isResend get false, so the loading indicator is shown.
     */
    fun sendSMS(sessionId: String,request: SendSMSRequest, isResend: Boolean = false)
    fun verifySMS(sessionId: String,request: VerifySMSRequest)
}
