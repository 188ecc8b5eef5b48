package com.welremex.shdr_sdk.service

import com.welremex.shdr_sdk.service.model.ConfigParams
import com.welremex.shdr_sdk.service.model.LoginResponse
import com.welremex.shdr_sdk.service.response.Response
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * describe: 登录接口
 */
interface LoginService {

    /**
     * 获取登录响应
     * @param content 请求参数
     * @return
     */
    @POST(value = "sys/interface/BbLoginController/login")
    fun getLoginResponse(@Body content: RequestBody): Observable<Response<LoginResponse>>

    /***
     * 私有登录接口
     * @param content
     * @return
     */
    @POST(value = "shdr/api/v1/agent/login")
    fun getPriLoginResponse(@Body content: RequestBody): Observable<Response<LoginResponse>>

    /**
     * 获取登录配置参数
     * @param content
     * @return
     */
    @POST(value = "api/interface/AppConfigurationController/getAppConfiguration")
    fun getConfigParams(@Body content: RequestBody): Observable<Response<ConfigParams>>

}
