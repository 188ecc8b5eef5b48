/*
 * Defines the callbacks the presenter uses to report results. Each request reports either success
 * or failure, and failures carry a message to display.
 */
package com.welremex.shdr_sdk.faceverify.contract

import com.welremex.shdr_sdk.base.BaseView
import com.welremex.shdr_sdk.service.model.VerifySMSResponse

interface IFaceVerifyView: BaseView {
    fun verifyFaceSucc()
    fun verifyFaceFail(message: String)
    fun sendSMSSucc()
    fun sendSMSFail(message: String)
    fun verifySMSSucc(response: VerifySMSResponse)
    fun verifySMSFail(message: String)
}
