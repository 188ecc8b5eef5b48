package com.welremex.shdr_sdk.rtc.contract

import com.welremex.shdr_sdk.service.model.IdentityVerificationResponse
import com.welremex.shdr_sdk.service.response.Response

/**
 * Blocks the calling thread until verifyIdentityCheck emits its first item.
 */
internal fun MeetingPresenter.verifyIdentityCheckResponse(roomId: Int): Response<IdentityVerificationResponse> =
        meetingService.verifyIdentityCheck(roomId)
                .blockingFirst()
