/*
 * Reply to starting a recording: a recordable flag, an optional reason and optional identity check
 * items.
 */
package com.welremex.shdr_sdk.service.model

import java.util.ArrayList

data class MeetingVerifyRecordStartResponse(
    /**
     * 是否可以进行配合录制
     */
    val recordable: Boolean,
    val reason: String?,
    val identityChecks: ArrayList<IdentityVerificationItem>?
)
