/*
 * Declares what a meeting screen can ask of its presenter: submitting messages, reporting that a
 * trial, recording or upload has finished, pre-checks, policy signing, identity checks, room
 * sharing and location lookup. Every method returns Unit, so results must reach the caller another
 * way. BasePresenter is typed with IMeetingView, whose callbacks carry those results.
 */
package com.welremex.shdr_sdk.rtc.contract

import com.welremex.shdr_sdk.base.BasePresenter
import com.welremex.shdr_sdk.service.model.MeetingVerifyRecordStartRequest
import com.welremex.shdr_sdk.service.model.PolicySignRequest
import com.welremex.shdr_sdk.service.model.RecordNotifyRequest
import com.welremex.shdr_sdk.service.model.RecordResult
import com.welremex.shdr_sdk.service.model.SavePreResultRequest
import com.welremex.shdr_sdk.service.model.ShareRoomRequest
import com.welremex.shdr_sdk.service.model.SpeechContentRequest
import com.welremex.shdr_sdk.service.model.SubmitMessageRequest
import com.welremex.shdr_sdk.service.model.TrialNotifyRequest
import com.welremex.shdr_sdk.service.model.UploadInfoRequest
import com.welremex.shdr_sdk.service.model.UploadNotifyRequest
import com.welremex.shdr_sdk.service.model.UserLocationRequest

interface IMeetingPresenter : BasePresenter<IMeetingView> {
    fun trialFinishNotify(request: TrialNotifyRequest)

    fun recordFinishNotify(request: RecordNotifyRequest)

    /**
     * Unlike the other submit methods, this one lets the caller choose showLoading on each call.
     */
    fun submitMessage(request: SubmitMessageRequest, showLoading: Boolean)

    fun submitSpeechRecogMessage(request: SubmitMessageRequest)

    fun submitFinishMessage(request: SubmitMessageRequest)

    fun submitSpeechContent(request: SpeechContentRequest)

    /**
     * The two init overloads differ only by the location argument. They mirror the two
     * IMeetingView.initSucc overloads, one of which also carries a UserGeo.
     */
    fun init(
        nums: ArrayList<String>
    )

    fun init(
        nums: ArrayList<String>,
        userLocation: UserLocationRequest
    )

    fun savePreCheck(request: SavePreResultRequest)

    fun policySign(recordResult: PolicySignRequest)

    fun uploadNotify(
        request: UploadNotifyRequest, infoRequest: UploadInfoRequest, srcFilePath: String, zipFilePath: String
    )

    fun uploadSuccNotify(recordResult: RecordResult)

    fun uploadLogFile(filePath: String, policyList: ArrayList<String>)

    /**
     * The view's submitKickMessageSucc also receives a userId, so the caller can match each result
     * to the user it concerned.
     */
    fun submitKickMessage(request: SubmitMessageRequest,userId:String)

    fun submitSendRoleMessage(request: SubmitMessageRequest)

    fun verifyIdentityCheck(roomId: Int)

    fun verifyRecordStart(request: MeetingVerifyRecordStartRequest)

    fun submitCustomerSlideMessage(request: SubmitMessageRequest,userId:String)

    fun shareRoom(request: ShareRoomRequest)

    /**
     * userId defaults to null. A Kotlin override cannot redeclare this default, so every
     * implementation inherits it and callers may leave the argument out.
     */
    fun getUserGeo(roomId:Int,userId:String?=null)
}
