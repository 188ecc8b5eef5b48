package com.welremex.shdr_sdk.service.model

/**
 * The field is signedName, not signerName as in SignerInfo.
 */
data class SignerResponse(
    val signedRoles: ArrayList<String>,
    val signerId: String,
    val signedName: String
)
