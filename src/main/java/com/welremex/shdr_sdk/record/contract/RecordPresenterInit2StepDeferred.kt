package com.welremex.shdr_sdk.record.contract

import com.welremex.shdr_sdk.service.model.RecordSteps
import com.welremex.shdr_sdk.service.response.Response
import com.welremex.shdr_sdk.utils.RequestUtils

/**
 * Builds the step request from nums; stream errors reach the caller.
 */
private suspend fun RecordPresenter.recordPresenterInit2StepDeferred(nums: ArrayList<String>): Response<RecordSteps> =
        service.getRecordSteps(RequestUtils.createRecordStepsRequest(nums)).blockingFirst()
