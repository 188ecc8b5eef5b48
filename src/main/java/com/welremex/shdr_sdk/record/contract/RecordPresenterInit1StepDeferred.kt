package com.welremex.shdr_sdk.record.contract

import com.welremex.shdr_sdk.service.model.RecordSteps
import com.welremex.shdr_sdk.service.response.Response
import com.welremex.shdr_sdk.utils.RequestUtils

/**
 * Builds the step request from nums, then waits for the first response.
 */
private suspend fun RecordPresenter.recordPresenterInit1StepDeferred(nums: ArrayList<String>): Response<RecordSteps> =
        service.getRecordSteps(RequestUtils.createRecordStepsRequest(nums)).blockingFirst()
