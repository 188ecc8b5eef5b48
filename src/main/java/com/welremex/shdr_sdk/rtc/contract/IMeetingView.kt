/*
 * Declares the callbacks through which meeting results reach the screen, mostly as Succ/Fail pairs
 * named after the IMeetingPresenter methods. Failures carry a message string. Successes carry a
 * decoded response model, a contract number or nothing.
 */
package com.welremex.shdr_sdk.rtc.contract

import com.welremex.shdr_sdk.base.BaseView
import com.welremex.shdr_sdk.service.model.IdentityVerificationItem
import com.welremex.shdr_sdk.service.model.MeetingVerifyRecordStartResponse
import com.welremex.shdr_sdk.service.model.RecordSteps
import com.welremex.shdr_sdk.service.model.ShareRoomResponse
import com.welremex.shdr_sdk.service.model.SubmitMessageResponse
import com.welremex.shdr_sdk.service.model.UploadInfoResponse
import com.welremex.shdr_sdk.service.model.UserGeo
import com.welremex.shdr_sdk.service.response.Response

interface IMeetingView : BaseView {
    fun trialFinishNotifySucc()
    fun trialFinishNotifyFail(message: String)

    fun recordFinishNotifySucc(contNo: String)
    fun recordFinishNotifyFail(message: String)

    /**
     * Unlike the other success callbacks, this one receives the whole Response wrapper and not its
     * unwrapped body.
     */
    fun submitMessageSucc(subResponse: Response<SubmitMessageResponse>)
    fun submitMessageFail(message: String)

    fun submitSpeechContentSucc()
    fun submitSpeechContentFail(message: String)

    fun savePreResultSucc(contNo: String)
    fun savePreResultFail(message: String)

    fun onPolicySignSuccess()
    fun onPolicySignFail(message: String)

    fun onUploadVideoSuccess()
    fun onUploadVideoFail(message: String)

    /**
     * uploadInfo is nullable, so handlers must cope with a success that carries no
     * UploadInfoResponse.
     */
    fun uploadNotifySucc(uploadInfo: UploadInfoResponse?)
    fun uploadNotifyFail(message: String)

    fun submitKickMessageSucc(response: SubmitMessageResponse,userId:String)
    fun submitKickMessageFail(message: String)

    fun verifyIdentityCheckSucc(result: ArrayList<IdentityVerificationItem>)
    fun verifyIdentityCheckFail(message: String)

    fun verifyRecordStartSucc(response: MeetingVerifyRecordStartResponse)
    fun verifyRecordStartFail(message: String)

    fun shareRoomSucc(response: ShareRoomResponse)
    fun shareRoomFail(message: String)

    fun initFail(message: String)

    fun submitCustomerSlideMessageSucc(response: SubmitMessageResponse, userId: String)
    /**
     * This is the only failure callback that also returns the userId, matching the argument given
     * to submitCustomerSlideMessage.
     */
    fun submitCustomerSlideMessageFail(message: String, userId: String)

    fun getUserGeoSucc(geoList:ArrayList<UserGeo>)
    fun getUserGeoFail(message:String)

    /**
     * serverTime is nullable in both initSucc overloads. The second overload adds a UserGeo,
     * matching in shape the init overload that also takes a location.
     */
    fun initSucc(recordSteps: RecordSteps, serverTime: String?)

    fun initSucc(recordSteps: RecordSteps, serverTime: String?,userGeo: UserGeo)
}
