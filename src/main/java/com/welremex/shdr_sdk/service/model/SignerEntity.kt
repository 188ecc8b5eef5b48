package com.welremex.shdr_sdk.service.model

/**
 * The comment and signature flags are independent; any combination can be built.
 */
data class SignerEntity(
    val person: Person,
    val comment: Boolean,
    val signature: Boolean

)
