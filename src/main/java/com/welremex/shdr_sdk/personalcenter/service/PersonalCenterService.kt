/*
 * Declares Retrofit endpoints to read, submit and check an agent's certificate records. Each call
 * returns an RxJava Observable that wraps the shared Response envelope, so callers subscribe to
 * run the request.
 */
package com.welremex.shdr_sdk.personalcenter.service

import com.welremex.shdr_sdk.personalcenter.service.model.AgentCertiInfoResponse
import com.welremex.shdr_sdk.personalcenter.service.model.CheckAgentCertiInfoStateModel
import com.welremex.shdr_sdk.service.response.Response
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface PersonalCenterService {

    /**
     * Retrofit drops a query parameter whose value is null, so the default certiTypes sends only
     * agentCode.
     */
    @GET("/shdr/api/usercenter/v1/certi")
    fun getAgentCertiInfoFromTpsl(
        @Query("agentCode") agentCode: String,
        @Query("certiTypes") certiTypes: String? = null
    ): Observable<Response<AgentCertiInfoResponse>>

    /**
     * Uses the same path as the lookup above but as a POST; the caller builds the raw body, and
     * the response payload is untyped.
     */
    @POST("/shdr/api/usercenter/v1/certi")
    fun updateAgentCertiInfo(@Body requestBody: RequestBody): Observable<Response<Any>>

    @GET("/shdr/api/usercenter/v1/certi/hm")
    fun getAgentCertiInfoFromHM(
        @Query("agentCode") agentCode: String,
        @Query("certiTypes") certiTypes: String? = null
    ): Observable<Response<AgentCertiInfoResponse>>

    @GET("/shdr/api/usercenter/v1/certi/status")
    fun checkAgentCertiInfoState(@Query("agentCode") agentCode: String): Observable<Response<CheckAgentCertiInfoStateModel>>
}
