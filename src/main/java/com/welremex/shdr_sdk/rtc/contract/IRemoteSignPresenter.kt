/*
 * Declares the remote-signing actions: getting a QR code and checking its status, getting
 * documents and sign results, submitting messages, querying progress, and several cancel methods.
 */
package com.welremex.shdr_sdk.rtc.contract

import com.welremex.shdr_sdk.service.model.QueryMessageRequest
import com.welremex.shdr_sdk.service.model.SignRequest
import com.welremex.shdr_sdk.service.model.SubmitMessageRequest

interface IRemoteSignPresenter {

    /**
     * The view is bound through attach instead of a BasePresenter type argument, and no detach is
     * declared.
     */
    fun attach(view: IRemoteSignView)

    fun obtainQRCode(request: SignRequest)

    fun checkQRCodeStatus(qrcodeId: String)

    fun obtainDocument(
        docCategory: String, docNum: String, orgCode: String, agentCode: String, recordType: String, busiNums: String, recordingNo: String
    )

    fun submitMessage(request: SubmitMessageRequest)

    fun obtainSignResult(docSignId: String)

    fun queryDocProgress(request: QueryMessageRequest)

    fun querySignedProgress(request: QueryMessageRequest)

    fun cancelPolling4Sign()

    fun cancelPolling4QRCode()

    fun cancelAll()

}
