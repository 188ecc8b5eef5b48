/*
 * Declares how a presenter returns results to the upload screen: one success method and one
 * failure method for each IUploadPresenter request.
 */
package com.welremex.shdr_sdk.upload.contract

import com.welremex.shdr_sdk.base.BaseView
import com.welremex.shdr_sdk.service.model.CreateRoomResponse
import com.welremex.shdr_sdk.service.model.LocalVerifyResponse
import com.welremex.shdr_sdk.service.model.UploadInfoResponse
import com.welremex.shdr_sdk.service.model.VerifySMSResponse

/**
 * Each failure method takes a non-null message; success methods carry a response model, except
 * sendSMSSucc and reRecordNotifySucc, so the screen gets no data after an SMS is sent or a
 * re-record notice succeeds.
 */
interface IUploadView : BaseView {

    /**
     * 创建影像上传房间成功
     */
    fun createRoomSucc(createRoomResponse: CreateRoomResponse)

    /**
     * 创建影像上传房间失败
     */
    fun createRoomFail(message: String)

    /**
     * 查询本地实人鉴权交互记录成功
     */
    fun getVerifySessionSucc(localVerifyResponse: LocalVerifyResponse)

    /**
     * 查询本地实人鉴权交互记录失败
     */
    fun getVerifySessionFail(message: String)

    /**
     * 发送短信验证码成功
     */
    fun sendSMSSucc()

    /**
     * 发送短信验证码失败
     */
    fun sendSMSFail(message: String)

    /**
     * 校验短信验证码成功
     */
    fun verifySMSSucc(verifySMSResponse: VerifySMSResponse)

    /**
     * 校验短信验证码失败
     */
    fun verifySMSFail(message: String)

    /**
     * 上传文件至存储服务器并更新上传单状态成功
     */
    fun uploadNotifySucc(uploadInfoResponse: UploadInfoResponse)

    /**
     * 上传文件至存储服务器并更新上传单状态失败
     */
    fun uploadNotifyFail(message: String)

    /**
     * 预览假视频后续上传结果成功
     */
    fun reRecordNotifySucc()

    /**
     * 预览假视频后续上传结果失败
     */
    fun reRecordNotifyFail(message: String)
}
