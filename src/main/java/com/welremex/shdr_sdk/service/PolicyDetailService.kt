package com.welremex.shdr_sdk.service

import com.welremex.shdr_sdk.service.model.ConfigParams
import com.welremex.shdr_sdk.service.model.PolicyDetailItem
import com.welremex.shdr_sdk.service.response.Response
import io.reactivex.Observable
import java.util.ArrayList
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * describe: 保单详情接口
 */
interface PolicyDetailService {

    /**
     * 获取保单详情
     * @param content 请求参数
     * @return
     */
    @POST(value = "api/interface/AccessDetailsController/returnMessage")
    fun getPolicyDetail(@Body content: RequestBody): Observable<Response<ArrayList<PolicyDetailItem>>>

    /**
     * 获取登录配置参数
     * @param content
     * @return
     */
    @POST(value = "api/interface/AppConfigurationController/getAppConfiguration")
    fun getConfigParams(@Body content: RequestBody): Observable<Response<ConfigParams>>
}
