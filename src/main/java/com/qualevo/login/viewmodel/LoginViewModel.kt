/*
 * The view model turns login, registration, password-reset, face-SDK and update actions into
 * LoginRepo calls, each started in viewModelScope so it is cancelled when the view model is
 * cleared. Some methods pass plain strings straight to the repository, while others first wrap
 * them in a request bean and convert it with RequestBodyHelper. No method returns a result; each
 * hands the repository one StateLiveData field, and the UI observes those fields. No call order is
 * enforced here.
 */
package com.qualevo.login.viewmodel

import androidx.lifecycle.viewModelScope
import com.example.common.base.BaseViewModel
import com.example.common.network.RequestBodyHelper
import com.example.common.network.net.StateLiveData
import com.qualevo.login.bean.ChangePwdRequestBean
import com.qualevo.login.bean.CheckChangePwdRequestBean
import com.qualevo.login.bean.RegisterRequestBean
import com.qualevo.login.bean.UpdateRequestBean
import com.qualevo.login.repo.LoginRepo
import com.qualevo.login.resp.FaceSDKInfoResp
import com.qualevo.login.resp.RegisterCheckResp
import com.qualevo.login.resp.UpdateResp
import kotlinx.coroutines.launch

class LoginViewModel(private val repo: LoginRepo) : BaseViewModel() {

    val sendCodeLiveData = StateLiveData<Boolean>()

    val validCodeLiveData = StateLiveData<String>()

    val forgetValidPasswordLiveData = StateLiveData<String>()

    val changePasswordLiveData = StateLiveData<Boolean>()

    val registerCheckRespLiveData = StateLiveData<RegisterCheckResp>()

    val faceSDKInfoRespLiveData = StateLiveData<FaceSDKInfoResp>()

    val validPasswordLiveData = StateLiveData<String>()

    /**
     * Both register and registerV2 pass this field, so an observer cannot tell from it alone which
     * call produced a value.
     */
    val registerRepoLiveData = StateLiveData<Boolean>()

    val updateLiveData = StateLiveData<UpdateResp>()

    fun sendCode(mobile: String, code: String) {
        // Each call starts a new, independent coroutine, so tapping twice runs two concurrent
        // requests against the same live data.
        viewModelScope.launch {
            repo.sendCode(mobile, code, sendCodeLiveData)
        }
    }

    fun getValidCode(agentCom: String, mobile: String, code: String) {
        viewModelScope.launch {
            repo.validCode(agentCom, mobile, code, validCodeLiveData)
        }
    }

    fun getForgetValidPassword(agentCom: String, code: String, idNo: String, idType: String, mobile: String, realName: String) {
        viewModelScope.launch {
            // The bean takes the six arguments in the same order as the parameters, so reordering
            // either side silently swaps fields in the request body.
            val requestBody = RequestBodyHelper.getRequestBody(CheckChangePwdRequestBean(agentCom, code, idNo, idType, mobile, realName))
            repo.forgetValidPassword(requestBody, forgetValidPasswordLiveData)
        }
    }

    fun changePwd(password: String, session: String) {
        viewModelScope.launch {
            val requestBody = RequestBodyHelper.getRequestBody(ChangePwdRequestBean(password, session))
            repo.changePwd(requestBody, changePasswordLiveData)
        }
    }

    fun getValidPassword(agentCom: String, idType: String, idNo: String, password: String) {
        viewModelScope.launch {
            // The credentials go to the repository as separate strings rather than a request body,
            // unlike register and changePwd.
            repo.validPassword(agentCom, idType, idNo, password, validPasswordLiveData)
        }
    }

    fun register(agentCom: String, agentComName: String, code: String, idNo: String, idType: String, mobile: String, password: String, realName: String, birth: String) {
        viewModelScope.launch {
            val requestBody = RequestBodyHelper.getRequestBody(RegisterRequestBean(agentCom, agentComName, code, idNo, idType, mobile, password, realName, birth))
            repo.register(requestBody, registerRepoLiveData)
        }
    }

    fun registerCheck(agentCom: String, agentComName: String, code: String, idNo: String, idType: String, mobile: String, password: String, realName: String, birth: String) {
        viewModelScope.launch {
            // The request body is identical to the one built by register, but it goes to
            // registerCheck and its result lands in registerCheckRespLiveData.
            val requestBody = RequestBodyHelper.getRequestBody(RegisterRequestBean(agentCom, agentComName, code, idNo, idType, mobile, password, realName, birth))
            repo.registerCheck(requestBody, registerCheckRespLiveData)
        }
    }

    fun registerV2(agentCode: String) {
        viewModelScope.launch {
            // Only the agent code is sent here, yet the result shares registerRepoLiveData with
            // the full register flow.
            repo.registerV2(agentCode, registerRepoLiveData)
        }
    }

    fun getSDKInfo(name: String, idNo: String, agentCode: String) {
        viewModelScope.launch {
            repo.getSDKInfo(name, idNo, agentCode, faceSDKInfoRespLiveData)
        }
    }

    fun update(osType: String, version: String, deviceId: String) {
        viewModelScope.launch {
            val requestBody = RequestBodyHelper.getRequestBody(UpdateRequestBean(osType, version, deviceId))
            repo.update(requestBody, updateLiveData)
        }
    }
}
