/*
 * Collects the Retrofit calls of the recording flow. They cover permission to record, server time,
 * script steps, and the notices for finishing, uploading, re-recording and committing. They also
 * cover identity-check sessions, cloud upload credentials, AI recognition, log upload, pre-check
 * saving, policy signing, trial completion and reverse geocoding. Paths without a leading slash
 * resolve under the base URL's path, while paths with one resolve from the host root, so both
 * kinds reach the same server prefix only when the base URL has no path. Four notify calls share
 * RecordFinishNotifyResponse, and each call returns a cold Observable that sends nothing until
 * subscribed.
 */
package com.welremex.shdr_sdk.service

import com.welremex.shdr_sdk.service.model.ConfigParams
import com.welremex.shdr_sdk.service.model.FaceResult
import com.welremex.shdr_sdk.service.model.GeoInfoResponse
import com.welremex.shdr_sdk.service.model.IDResult
import com.welremex.shdr_sdk.service.model.LocalVerifyResponse
import com.welremex.shdr_sdk.service.model.RecordFinishNotifyResponse
import com.welremex.shdr_sdk.service.model.RecordStartVerificationResponse
import com.welremex.shdr_sdk.service.model.RecordSteps
import com.welremex.shdr_sdk.service.model.ServerTime
import com.welremex.shdr_sdk.service.model.TitleResult
import com.welremex.shdr_sdk.service.model.UploadInfoResponse
import com.welremex.shdr_sdk.service.model.VerifyResultResponse
import com.welremex.shdr_sdk.service.response.Response
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * describe: 录制接口
 */
interface RecordService {

    /**
     * 是否允许录制
     * @param content 请求参数
     * @return
     */
    @POST(value = "api/interface/AppRecordController/canrecord")
    fun verifyRecordStart(@Body content: RequestBody): Observable<Response<RecordStartVerificationResponse>>

    /**
     * 获取服务器时间
     * @return
     */
    @GET(value = "api/interface/BbTimeController/time")
    fun getServerTime(): Observable<Response<ServerTime>>

    /**
     * 获取录制执行步骤
     * @param content 请求参数
     * @return
     */
    @POST(value = "api/interface/AppTalkController/showTalkContent")
    fun getRecordSteps(@Body content: RequestBody): Observable<Response<RecordSteps>>

    /**
     * 录制完成通知
     * @param content 请求参数
     * @return
     */
    @POST(value = "api/interface/AppRecordController/recordCompletion")
    fun recordFinishNotify(@Body content: RequestBody): Observable<Response<RecordFinishNotifyResponse>>

    /**
     * 录制上传中通知
     * @param content 请求参数
     * @return
     */
    @POST(value = "api/interface/AppRecordController/setRecordStatusUploading")
    fun uploadNotify(@Body content: RequestBody): Observable<Response<RecordFinishNotifyResponse>>

    /**
     * 重新录制通知
     * @param content 请求参数
     * @return
     */
    @POST(value = "api/interface/AppRecordController/rerecord")
    fun reRecordNotify(@Body content: RequestBody): Observable<Response<RecordFinishNotifyResponse>>

    /**
     * 录制完成上传通知
     * @param content 请求参数
     * @return
     */
    @POST(value = "api/interface/AppRecordController/recordCommitment")
    fun uploadFinishNotify(@Body content: RequestBody): Observable<Response<RecordFinishNotifyResponse>>

    /**
     * 获取验证session
     * @param content  请求参数
     * @return
     */
    @POST(value = "api/interface/identitycheck/session")
    fun getVerifySession(@Body content: RequestBody): Observable<Response<LocalVerifyResponse>>

    /**
     * 查询验证结果
     * @param sessionId 请求参数
     * @return
     */
    @GET(value = "api/interface/identitycheck/session/status")
    fun verifyCheck(@Query("identityCheckSession") sessionId: String): Observable<Response<VerifyResultResponse>>

    /**
     * 获取COS上传信息
     * @param content  请求参数
     * @return
     */
    @POST(value = "api/interface/QcloudController/newSignToCos")
    fun getUploadInfo(@Body content: RequestBody): Observable<Response<UploadInfoResponse>>

    /**
     * 获取Oss上传信息
     * @param content  请求参数
     * @return
     */
    @POST(value = "api/interface/AliyunController/credentialToOss")
    fun getUploadInfoOss(@Body content: RequestBody): Observable<Response<UploadInfoResponse>>

    /**
     * Same path and ConfigParams result as getConfigParams in LoginService and
     * PolicyDetailService, so a change to this endpoint's response shape affects all three
     * declarations.
     */
    @POST(value = "api/interface/AppConfigurationController/getAppConfiguration")
    fun getConfigParams(@Body content: RequestBody): Observable<Response<ConfigParams>>

    /**
     * The three aicheck calls use a relative path, unlike the slash-prefixed usercenter and
     * geolocation calls further down.
     */
    @POST("shdr/api/v1/aicheck/face")
    fun getFaceRecogResult(@Body content: RequestBody): Observable<Response<FaceResult>>

    /**
     * focusRect, person and side are non-null, so Retrofit always sends them as query parameters;
     * side goes under the key idSideType as a decimal integer. The body carries whatever the
     * caller built.
     */
    @POST("shdr/api/v1/aicheck/idcard")
    fun getIDRecogResult(
        @Query("focusRect") focusRect: String,
        @Query("person") person: String,
        @Query("idSideType") side: Int,
        @Body content: RequestBody
    ): Observable<Response<IDResult>>

    /**
     * Posts the caller's body and parses the reply as TitleResult inside the shared Response
     * envelope.
     */
    @POST("shdr/api/v1/aicheck/policytitle")
    fun getTitleRecogResult(@Body content: RequestBody): Observable<Response<TitleResult>>

    /**
     * 上传录制日志文件
     * @param content
     * @return
     */
    @POST(value = "api/interface/ApplogController/applogs")
    fun uploadLogFile(@Body content: RequestBody): Observable<Response<Any>>

    /**
     * 实时话术纠正接口调用保存
     * @param content
     * @return
     */
    @POST(value = "/shdr/api/usercenter/v1/policy/savePreCheck")
    fun savePreCheck(@Body content: RequestBody): Observable<Response<Boolean>>

    /**
     * 保单签名
     * @param content
     * @return
     */
    @POST(value = "/shdr/api/usercenter/v1/policy/sign")
    fun policySign(@Body content: RequestBody): Observable<Response<Boolean>>

    /*
    * 单证试录完成通知
    * */
    @POST(value = "api/interface/AppRecordController/trialRunInfo")
    fun trialFinishNotify(@Body content: RequestBody): Observable<Response<Any>>

    /*
    *逆地理-根据经纬度获取城市信息
    * */
    @GET(value = "/shdr/api/v1/geolocation/cityinfo")
    fun getGeoInfo(
        @Query("longitude") longitude: String,
        @Query("latitude") latitude: String
    ): Observable<Response<GeoInfoResponse>>
}
