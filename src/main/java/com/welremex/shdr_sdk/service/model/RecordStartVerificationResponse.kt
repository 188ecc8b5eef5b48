/*
 * Read-only result holder where reason and identityChecks may be null.
 */
package com.welremex.shdr_sdk.service.model

data class RecordStartVerificationResponse(
    val recordable: Boolean,
    val reason: String?,
    val identityChecks: ArrayList<IdentityVerificationItem>?,
)
