/*
 * Declares the remote-signing callbacks, one Succ/Fail pair for each request method of
 * IRemoteSignPresenter. The attach and cancel methods have no callbacks.
 */
package com.welremex.shdr_sdk.rtc.contract

import com.welremex.shdr_sdk.rtc.message.DocProgressMessageBody
import com.welremex.shdr_sdk.rtc.message.SignedMessageBody
import com.welremex.shdr_sdk.service.model.DocItemResponse
import com.welremex.shdr_sdk.service.model.QRCodeResponse
import com.welremex.shdr_sdk.service.model.QRCodeStatusResponse
import com.welremex.shdr_sdk.service.model.QueryMessageResponse
import com.welremex.shdr_sdk.service.model.SignedResponse
import com.welremex.shdr_sdk.service.model.SubmitMessageResponse

interface IRemoteSignView {

    fun obtainDocumentSucc(response: DocItemResponse)
    fun obtainDocumentFail(message: String)

    fun obtainQRCodeSucc(response: QRCodeResponse)
    fun obtainQRCodeFail(message: String)

    fun obtainSignResultSucc(response: SignedResponse)
    fun obtainSignResultFail(message: String)

    fun checkQRCodeStatusSucc(response: QRCodeStatusResponse)
    fun checkQRCodeStatusFail(message: String)

    /**
     * The two progress queries each return a QueryMessageResponse typed with its own message body:
     * DocProgressMessageBody here and SignedMessageBody below.
     */
    fun queryDocProgressSucc(response: QueryMessageResponse<DocProgressMessageBody>)
    /**
     * Unlike the other failure callbacks in this interface, this one and querySignedFail take no
     * message.
     */
    fun queryDocProgressFail()

    fun querySignedSucc(response: QueryMessageResponse<SignedMessageBody>)
    fun querySignedFail()

    fun submitMessageSucc(response: SubmitMessageResponse)
    fun submitMessageFail(message: String)

}
