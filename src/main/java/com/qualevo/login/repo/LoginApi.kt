/*
 * Declares the Retrofit endpoints for SMS codes, password checks and changes, registration, face
 * SDK lookup and an update call; each is a suspend function whose payload comes wrapped in
 * BaseResp. Methods marked FormUrlEncoded send their Field arguments as a form body. The
 * RequestBody methods send a body the caller has already built. getSDKInfo puts its three
 * arguments in the URL query. LoginRepo is the caller shown here.
 */
package com.qualevo.login.repo

import com.example.common.network.BaseResp
import com.qualevo.login.resp.FaceSDKInfoResp
import com.qualevo.login.resp.RegisterCheckResp
import com.qualevo.login.resp.UpdateResp
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Paths have no leading slash, so Retrofit appends each one to the base URL of the Retrofit
 * instance that creates this interface, including any path segment that base URL ends with.
 */
interface LoginApi {

    /**
     * 发送验证码
     */
    @FormUrlEncoded
    @POST("shdr/api/usercenter/v1/sms/sendCode")
    suspend fun sendCode(
        @Field("mobile") mobile: String?,
        @Field("type") type: String?
    ): BaseResp<Boolean>

    /**
     *验证验证码
     */
    @FormUrlEncoded
    @POST("shdr/api/usercenter/v1/userInfo/validCode")
    suspend fun validCode(
        @Field("agentCom") agentCom: String?,
        @Field("mobile") mobile: String?,
        @Field("code") code: String?
    ): BaseResp<String>

    /**
     *修改密码前校验
     */
    @POST("shdr/api/usercenter/v1/userInfo/checkChangePwd")
    suspend fun forgetValidPassword(
        @Body body : RequestBody?
    ): BaseResp<String>

    /**
     *修改密码
     */
    @POST("shdr/api/usercenter/v1/userInfo/changePwd")
    suspend fun changePwd(
        @Body body : RequestBody?
    ): BaseResp<Boolean>

    /**
     *注册
     */
    @POST("shdr/api/usercenter/v1/userInfo/register")
    suspend fun register(
        @Body body : RequestBody?
    ): BaseResp<Boolean>

    /**
     *注册检查
     */
    @POST("shdr/api/usercenter/v1/userInfo/registerCheck")
    suspend fun registerCheck(
        @Body body : RequestBody?
    ): BaseResp<RegisterCheckResp>

    /**
     * 注册
     */
    @FormUrlEncoded
    @POST("shdr/api/usercenter/v1/userInfo/registerV2")
    suspend fun registerV2(
        @Field("agentCode") agentCode: String?
    ): BaseResp<Boolean>

    /**
     * 获取SDK信息
     */
    @GET("shdr/api/v1/aicheck/getSDKInfo")
    suspend fun getSDKInfo(
        @Query("name") name: String?,
        @Query("idNo") idNo: String?,
        @Query("agentCode") agentCode: String?
    ): BaseResp<FaceSDKInfoResp>

    /**
     *校验密码
     */
    @FormUrlEncoded
    @POST("shdr/api/usercenter/v1/userInfo/validPassword")
    suspend fun validPassword(
        @Field("agentCom") agentCom: String?,
        @Field("idType") idType: String?,
        @Field("idNo") idNo: String?,
        @Field("password") password: String?,
    ): BaseResp<String>


    /**
     * Shares the sms path prefix with sendCode but takes a caller-built body rather than form
     * fields, and returns an UpdateResp payload instead of a Boolean.
     */
    @POST("shdr/api/usercenter/v1/sms/update")
    suspend fun update(@Body body : RequestBody?): BaseResp<UpdateResp>

}
