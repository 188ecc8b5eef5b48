package com.welremex.shdr_sdk.service.model

/**
 * signTime is a plain String, not parsed, whatever signed holds.
 */
data class Signer(
    val signer: SignerInfo,
    val signed: Boolean,
    val signTime: String
)
