/*
 * Wraps each LoginApi call in a lambda and hands it, along with a StateLiveData the caller
 * supplies, to a helper inherited from BaseRepository; that helper runs the call and reports into
 * the StateLiveData. None of these methods returns the response itself. Arguments pass through
 * unchanged, so null values and body content are the caller's concern.
 */
package com.qualevo.login.repo

import com.example.common.base.BaseRepository
import com.example.common.network.net.StateLiveData
import com.qualevo.login.resp.FaceSDKInfoResp
import com.qualevo.login.resp.RegisterCheckResp
import com.qualevo.login.resp.UpdateResp
import okhttp3.RequestBody

class LoginRepo(private val service: LoginApi) : BaseRepository(){

    /**
     * sendCode and validPassword go through executeResp, while every other method uses
     * executeReqWithFlow, so a change to either helper affects only its own group.
     */
    suspend fun sendCode(mobile: String?,type: String?,stateLiveData: StateLiveData<Boolean>) {
        executeResp({ service.sendCode(mobile, type) },stateLiveData)
    }

    suspend fun validCode(agentCom: String?,mobile: String?,code: String?,stateLiveData: StateLiveData<String>) {
        // The lambda is passed unevaluated, so the request starts only when executeReqWithFlow
        // invokes it, not when validCode itself is entered.
        executeReqWithFlow({ service.validCode(agentCom,mobile, code) }, stateLiveData)
    }

    suspend fun forgetValidPassword(body : RequestBody?,stateLiveData: StateLiveData<String>) {
        executeReqWithFlow({ service.forgetValidPassword(body) }, stateLiveData)
    }

    suspend fun changePwd(body : RequestBody?,stateLiveData: StateLiveData<Boolean>) {
        executeReqWithFlow({ service.changePwd(body) }, stateLiveData)
    }

    suspend fun register(body : RequestBody?,stateLiveData: StateLiveData<Boolean>) {
        executeReqWithFlow({ service.register(body) }, stateLiveData)
    }

    suspend fun registerCheck(body: RequestBody?, stateLiveData: StateLiveData<RegisterCheckResp>) {
        executeReqWithFlow({ service.registerCheck(body) }, stateLiveData)
    }

    suspend fun registerV2(agentCode: String?,stateLiveData: StateLiveData<Boolean>) {
        executeReqWithFlow({ service.registerV2(agentCode) }, stateLiveData)
    }

    suspend fun getSDKInfo(name: String?,idNo: String?,agentCode: String?,stateLiveData: StateLiveData<FaceSDKInfoResp>) {
        executeReqWithFlow({ service.getSDKInfo(name, idNo, agentCode) }, stateLiveData)
    }

    suspend fun validPassword(agentCom: String?,idType: String?,idNo: String?,password: String?,stateLiveData: StateLiveData<String>) {
        executeResp({ service.validPassword(agentCom,idType, idNo, password) }, stateLiveData)
    }

    suspend fun update(body: RequestBody?,stateLiveData: StateLiveData<UpdateResp>) {
        executeReqWithFlow({ service.update(body) }, stateLiveData)
    }

}
