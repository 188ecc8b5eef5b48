/*
 * Fetches an agent's certificate information from the personal-centre service and exposes it
 * through agentCertiInfoResponseLiveData. getPersonalInfo launches a coroutine in viewModelScope
 * and waits on the RxJava call with blockingFirst inside withContextCommonPool. It publishes the
 * data only for a successful response with non-null data, and any other response leaves the
 * LiveData untouched.
 */
package com.example.personal.viewmodel

import androidx.lifecycle.viewModelScope
import com.example.common.base.BaseViewModel
import com.example.common.utils.SingleLiveEvent
import com.example.personal.repo.PersonalRepo
import com.welremex.shdr_sdk.personalcenter.service.PersonalCenterService
import com.welremex.shdr_sdk.personalcenter.service.model.AgentCertiInfoResponse
import com.welremex.shdr_sdk.service.ServiceManager
import com.welremex.shdr_sdk.utils.withContextCommonPool
import kotlinx.coroutines.launch

class PersonalViewModel(private val repo: PersonalRepo) : BaseViewModel() {

    /**
     * Created once per view model through ServiceManager and reused for every request.
     */
    internal val personalCenterService =
        ServiceManager.instance.createService(PersonalCenterService::class.java)

    var agentCertiInfoResponseLiveData: SingleLiveEvent<AgentCertiInfoResponse> = SingleLiveEvent()

    /**
     * 获取个人信息
     */
    fun getPersonalInfo(agentCode: String, certiTypes: String?) {
        viewModelScope.launch {
            val response = withContextCommonPool {
                personalCenterService.getAgentCertiInfoFromTpsl(agentCode, certiTypes)
                    .blockingFirst()
            }
            if (response.isSuccess && response.data != null) {
                agentCertiInfoResponseLiveData.value = response.data
            }
        }
    }


}
