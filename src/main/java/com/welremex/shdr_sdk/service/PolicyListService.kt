package com.welremex.shdr_sdk.service

import com.welremex.shdr_sdk.service.model.PolicyListItem
import com.welremex.shdr_sdk.service.response.Response
import io.reactivex.Observable
import java.util.ArrayList
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 获取保单列表接口
 */
interface PolicyListService {

    /**
     * 获取保单列表数据
     * @param content 请求参数
     */
    @POST(value = "api/interface/QueryProcessController/getProcessList")
    fun getPolicyList(@Body content: RequestBody): Observable<Response<ArrayList<PolicyListItem>>>

    /**
     * 获取试录保单列表数据
     * @param content 请求参数
     */
    @POST(value = "api/interface/AppRecordController/getExercizeInsureList")
    fun getTrialPolicyList(@Body content: RequestBody): Observable<Response<ArrayList<PolicyListItem>>>
}
