/*
 * Fetches configuration of a given configType through three Retrofit GET calls with different
 * keys: by organisation code, by business numbers plus record type and agent, or by prtNo plus
 * agent. Every path starts with a slash, so Retrofit resolves it from the host root and ignores
 * any path in the base URL.
 */
package com.welremex.shdr_sdk.service

import com.welremex.shdr_sdk.service.model.ConfigResponse
import com.welremex.shdr_sdk.service.response.Response
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface ConfigService {

    @GET(value = "/shdr/api/v1/configs/byorgcode")
    fun getConfigByOrg(
        @Query(value = "orgCode") orgCode: String,
        @Query(value = "configType") configType: String,
        @Query(value = "configCodes") configCodes: String? = null,
    ): Observable<Response<ConfigResponse>>

    /**
     * A null isTrial, the default, is left out of the query by Retrofit; a set value is sent as
     * true or false.
     */
    @GET(value = "/shdr/api/v1/configs/bybusinum")
    fun getConfigByPolicy(
        @Query(value = "busiNums") busiNums: String,
        @Query(value = "recordType") recordType: String,
        @Query(value = "agentCode") agentCode: String,
        @Query(value = "configType") configType: String,
        @Query(value = "configCodes") configCodes: String,
        @Query(value = "isTrial") isTrial: Boolean? = null,
    ): Observable<Response<ConfigResponse>>

    @GET(value = "/shdr/api/v1/configs/getConfig")
    fun getConfigByPolicyNew(
        @Query(value = "prtNo") prtNo: String,
        @Query(value = "agentCode") agentCode: String,
        @Query(value = "configType") configType: String,
        @Query(value = "isTrial") isTrial: Boolean? = null,
    ): Observable<Response<ConfigResponse>>
}
