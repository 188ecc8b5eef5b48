/*
 * Declares one Retrofit call that posts a caller-built body to a path relative to the base URL and
 * emits the check result inside the shared Response envelope.
 */
package com.welremex.shdr_sdk.service

import com.welremex.shdr_sdk.service.model.CheckResult
import com.welremex.shdr_sdk.service.response.Response
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface CheckResultService {

    @POST("api/interface/AppRecordController/getCheckResult")
    fun loadCheckResult(@Body content: RequestBody): Observable<Response<CheckResult>>
}
