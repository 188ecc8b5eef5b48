/*
 * Declares the home module's Retrofit calls as suspend functions, so each one waits for its HTTP
 * response and throws on failure instead of returning an error value. The paths resolve against
 * the base URL of the Retrofit built in LibHome.
 */
package com.example.home.api

import com.example.common.network.BaseResp
import com.example.home.bean.RepoSearchResponse
import com.example.home.resp.UpdateResp
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface HomeService {

    /**
     * 扫码入件：二维码内容换保单号
     */
    @FormUrlEncoded
    @POST("shdr/api/usercenter/v1/policy/recordByQrCode")
    suspend fun recordByQrCode(
        @Field("qrContent") qrContent: String,
        @Field("agentCode") agentCode: String
    ): BaseResp<String>

    /**
     * The body goes out as given, so the caller chooses its media type.
     */
    @POST("shdr/api/usercenter/v1/sms/update")
    suspend fun update(@Body body: RequestBody): BaseResp<UpdateResp>

    @GET("search/repositories")
    suspend fun searchRepos(
        @Query("page") page: Int,
        @Query("per_page") perPage: Int
    ): RepoSearchResponse
}
