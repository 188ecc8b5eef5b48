/*
 * Declares the calls the upload screen makes on its presenter, from creating an upload room
 * through SMS verification to uploading files and reporting the preview result; the outcome of
 * each call comes back through the matching success or failure method of IUploadView.
 */
package com.welremex.shdr_sdk.upload.contract

import com.welremex.shdr_sdk.base.BasePresenter
import com.welremex.shdr_sdk.service.model.CreateRoomRequest
import com.welremex.shdr_sdk.service.model.LocalVerifySessionRequest
import com.welremex.shdr_sdk.service.model.SendSMSRequest
import com.welremex.shdr_sdk.service.model.UploadInfoRequest
import com.welremex.shdr_sdk.service.model.UploadNotifyRequest
import com.welremex.shdr_sdk.service.model.VerifySMSRequest

/**
 * Bound to IUploadView through BasePresenter; sendSMS defaults isResend to false, so callers may
 * leave it out.
 */
interface IUploadPresenter : BasePresenter<IUploadView> {

    /**
     * 创建影像上传房间
     */
    fun createRoom(createRoomRequest: CreateRoomRequest)

    /**
     * 查询本地实人鉴权交互记录
     */
    fun getVerifySession(localVerifySessionRequest: LocalVerifySessionRequest)

    /**
     * 发送短信验证码
     */
    fun sendSMS(sessionId: String, sendSMSRequest: SendSMSRequest, isResend: Boolean = false)

    /**
     * 校验短信验证码
     */
    fun verifySMS(sessionId: String, verifySMSRequest: VerifySMSRequest)

    /**
     * 上传文件并更新上传单状态
     */
    fun uploadNotify(
        uploadNotifyRequest: UploadNotifyRequest,
        uploadInfoRequest: UploadInfoRequest,
        srcFilePath: String,
        zipFilePath: String
    )

    /**
     * 预览假视频后续操作上传
     */
    fun reRecordNotify(reRecordNotifyRequest: UploadNotifyRequest)
}
