/*
 * Declares the Retrofit calls of a real-time meeting: creating and sharing a room, checking
 * whether recording may start, submitting messages and speech, querying signing and
 * document-progress messages, reporting and reading user locations, checking readiness, and SMS
 * and face identity checks. Every path begins with a slash, so each resolves from the host root.
 * Each call yields a cold Observable of the shared Response envelope.
 */
package com.welremex.shdr_sdk.service

import com.welremex.shdr_sdk.rtc.message.DocProgressMessageBody
import com.welremex.shdr_sdk.rtc.message.SignedMessageBody
import com.welremex.shdr_sdk.service.model.CreateRoomResponse
import com.welremex.shdr_sdk.service.model.GetSpecUserGeoResponse
import com.welremex.shdr_sdk.service.model.IdentityVerificationResponse
import com.welremex.shdr_sdk.service.model.MeetingVerifyRecordStartResponse
import com.welremex.shdr_sdk.service.model.QueryMessageResponse
import com.welremex.shdr_sdk.service.model.ShareRoomResponse
import com.welremex.shdr_sdk.service.model.SubmitMessageResponse
import com.welremex.shdr_sdk.service.model.UserGeo
import com.welremex.shdr_sdk.service.model.VerifyFaceResponse
import com.welremex.shdr_sdk.service.model.VerifySMSResponse
import com.welremex.shdr_sdk.service.response.Response
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface MeetingService {

    @POST("/shdr/api/v1/rtc/app/room")
    fun createRoom(@Body body: RequestBody): Observable<Response<CreateRoomResponse>>

    @POST("/shdr/api/v1/rtc/app/share")
    fun shareRoom(@Body body: RequestBody): Observable<Response<ShareRoomResponse>>

    @POST("/shdr/api/v1/rtc/app/recordable")
    fun verifyRecordStart(@Body body: RequestBody): Observable<Response<MeetingVerifyRecordStartResponse>>

    @POST("/shdr/api/v1/rtc/app/message")
    fun submitMessage(@Body body: RequestBody): Observable<Response<SubmitMessageResponse>>

    /**
     * The payload type is Any, so callers can rely only on the envelope and not on a typed body.
     */
    @POST("/shdr/api/v1/rtc/app/talk")
    fun submitSpeechContent(@Body body: RequestBody): Observable<Response<Any>>

    /**
     * querySign and queryDocProgress post to the same path. They differ only in the message body
     * type that the response is parsed into.
     */
    @POST("/shdr/api/v1/rtc/app/msg")
    fun querySign(@Body body: RequestBody): Observable<Response<QueryMessageResponse<SignedMessageBody>>>

    @POST("/shdr/api/v1/rtc/app/msg")
    fun queryDocProgress(@Body body: RequestBody): Observable<Response<QueryMessageResponse<DocProgressMessageBody>>>

    @POST("/shdr/api/v1/rtc/app/geo")
    fun getLocalGeo(@Body body: RequestBody): Observable<Response<UserGeo>>

    /**
     * Uses the same path as getLocalGeo, but as a GET. A null userIds is left out of the query by
     * Retrofit.
     */
    @GET("/shdr/api/v1/rtc/app/geo")
    fun getSpecUserGeo(
        @Query("roomId") roomId: Int,
        @Query("userIds") userIds: String? = null,
    ): Observable<Response<GetSpecUserGeoResponse>>

    @GET("/shdr/api/v1/rtc/app/ready")
    fun verifyIdentityCheck(@Query("roomId") roomId: Int): Observable<Response<IdentityVerificationResponse>>

    /**
     * A null sessionId makes Retrofit omit the session header. The same holds for verifySMS and
     * verifyFace.
     */
    @POST("/shdr/api/v2/identityCheck/sms/send")
    fun sendSMS(@Header("session") sessionId: String?, @Body body: RequestBody): Observable<Response<Any>>

    @POST("/shdr/api/v2/identityCheck/sms/verify")
    fun verifySMS(@Header("session") sessionId: String?, @Body body: RequestBody): Observable<Response<VerifySMSResponse>>

    /**
     * A null latitude or longitude is dropped from the query, while requestId and userInfo are
     * always sent.
     */
    @POST("/shdr/api/v2/identityCheck/face/verify")
    fun verifyFace(
        @Header("session") sessionId: String?,
        @Query("requestId") requestId: String,
        @Query("userInfo") userInfo: String,
        @Query("latitude") latitude: Double?,
        @Query("longitude") longitude: Double?,
        @Body body: RequestBody,
    ): Observable<Response<VerifyFaceResponse>>
}
