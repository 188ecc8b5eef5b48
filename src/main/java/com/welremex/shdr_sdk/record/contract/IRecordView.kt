/*
 * Declares the callbacks the recording view receives, grouped as a success and a failure for each
 * step, where every failure callback carries only a message string. The success callbacks carry
 * step data: record steps with the server time, upload info, a verification response or a contNo.
 */
package com.welremex.shdr_sdk.record.contract

import com.welremex.shdr_sdk.base.BaseView
import com.welremex.shdr_sdk.service.model.GeoInfoResponse
import com.welremex.shdr_sdk.service.model.RecordStartVerificationResponse
import com.welremex.shdr_sdk.service.model.RecordSteps
import com.welremex.shdr_sdk.service.model.UploadInfoResponse

interface IRecordView : BaseView {
    fun initSucc(recordSteps: RecordSteps, serverTime: String)
    /**
     * Overload of initSucc that also delivers a GeoInfoResponse along with the steps and server
     * time.
     */
    fun initSucc(recordSteps: RecordSteps, serverTime: String, geoInfoResponse: GeoInfoResponse)
    fun initFail(message: String)
    fun trialFinishNotifySucc()
    fun trialFinishNotifyFail(message: String)
    fun recordFinishNotifySucc(contNo: String)
    fun recordFinishNotifyFail(message: String)
    fun onUploadVideoSuccess()
    fun onUploadVideoFail(message: String)
    fun uploadNotifySucc(uploadInfo: UploadInfoResponse)
    fun uploadNotifyFail(message: String)
    /**
     * 录制开始验证成功
     */
    fun recordStartVerifySucc(response: RecordStartVerificationResponse)

    /**
     *  录制开始验证失败
     */
    fun recordStartVerifyFail(message: String)

    /**
     * 保存预检查结果成功
     */
    fun savePreResultSucc(contNo: String)

    /**
     *  保存预检查结果失败
     */
    fun savePreResultFail(message: String)
}
