package com.welremex.shdr_sdk.rtc.contract

import com.welremex.shdr_sdk.service.model.RecordSteps
import com.welremex.shdr_sdk.service.response.Response
import com.welremex.shdr_sdk.utils.RequestUtils

import java.util.ArrayList

class InitSecondRecordStepsFetch(
    private val presenter: MeetingPresenter,
    private val nums: ArrayList<String>
) {

    /**
     * RequestUtils turns nums into the body; blocks until the first emission, rethrowing errors.
     */
    fun execute(): Response<RecordSteps> =
        presenter.service.getRecordSteps(
            RequestUtils.createRecordStepsRequest(nums)
        ).blockingFirst()
}
