/*
 * Drives electronic document signing over Retrofit. The calls fetch a document for a category,
 * number and recording context, post a caller-built body to get a QR code, look up a signing
 * result by its id, and read a QR code's state by its id. Each method returns a cold Observable,
 * so no request is sent until it is subscribed.
 */
package com.welremex.shdr_sdk.service

import com.welremex.shdr_sdk.service.model.DocItemResponse
import com.welremex.shdr_sdk.service.model.QRCodeResponse
import com.welremex.shdr_sdk.service.model.QRCodeStatusResponse
import com.welremex.shdr_sdk.service.model.SignedResponse
import com.welremex.shdr_sdk.service.response.Response
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ElectronicSignService {

    @GET("/shdr/api/v1/docsign/doc")
    fun obtainDocument(
        @Query("docCategory") docCategory: String,
        @Query("docNum") docNum: String,
        @Query("orgCode") orgCode: String,
        @Query("agentCode") agentCode: String,
        @Query("recordType") recordType: String,
        @Query("busiNums") busiNums: String,
        @Query("recordingNo") recordingNo: String,
    ): Observable<Response<DocItemResponse>>

    @POST("/shdr/api/v1/docsign/doc/sign")
    fun obtainQRCode(
        @Body body: RequestBody,
    ): Observable<Response<QRCodeResponse>>

    /**
     * The Kotlin parameter is docSignId, but the query key sent is docsignId, because the
     * annotation decides the key.
     */
    @GET("/shdr/api/v1/docsign/doc/signresult")
    fun obtainSignResult(
        @Query("docsignId") docSignId: String,
    ): Observable<Response<SignedResponse>>

    @GET("/shdr/api/v1/qrcode/state")
    fun checkQRCodeStatus(
        @Query("qrcodeId") qrcodeId: String,
    ): Observable<Response<QRCodeStatusResponse>>
}
