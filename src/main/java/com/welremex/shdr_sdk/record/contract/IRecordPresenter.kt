/*
 * Declares what a recording flow asks its presenter to do: initialise with a list of nums, send
 * the trial and final recording notifications, send the video upload notification, upload a log
 * file, verify the recording start and save a pre-check result. Most operations take a request
 * model, and BasePresenter binds the presenter to IRecordView as its view type.
 */
package com.welremex.shdr_sdk.record.contract

import com.welremex.shdr_sdk.base.BasePresenter
import com.welremex.shdr_sdk.service.model.RecordNotifyRequest
import com.welremex.shdr_sdk.service.model.RecordResult
import com.welremex.shdr_sdk.service.model.RecordStartVerificationRequest
import com.welremex.shdr_sdk.service.model.SavePreResultRequest
import com.welremex.shdr_sdk.service.model.TrialNotifyRequest
import com.welremex.shdr_sdk.service.model.UploadInfoRequest
import com.welremex.shdr_sdk.service.model.UploadNotifyRequest
import java.util.ArrayList

interface IRecordPresenter : BasePresenter<IRecordView> {
    /**
     * 录制前初始化
     */
    fun init(nums: ArrayList<String>)

    /**
     * Overload of init that also passes longitude and latitude, both as strings.
     */
    fun init(nums: ArrayList<String>, longitude: String, latitude: String)

    /**
     * 试录通知
     */
    fun trialFinishNotify(request: TrialNotifyRequest)

    /**
     * 录制完成通知
     */
    fun recordFinishNotify(request: RecordNotifyRequest)

    /**
     * 上传video通知
     */
    fun uploadNotify(request: UploadNotifyRequest,
                     infoRequest: UploadInfoRequest,
                     srcFilePath: String,
                     zipFilePath: String)

    /**
     * Unlike the other notifications, this one takes a RecordResult instead of a request model.
     */
    fun uploadSuccNotify(recordResult: RecordResult)

    /**
     * 日志文件上传
     */
    fun uploadLogFile(filePath: String, policyList: ArrayList<String>)

    /**
     * 录制开始验证
     */
    fun recordStartVerify(request: RecordStartVerificationRequest)

    /**
     * 保存预检查结果
     */
    fun savePreCheck(request: SavePreResultRequest)
}
