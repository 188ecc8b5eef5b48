package com.welremex.shdr_sdk.service.model

/**
 * roles hold Ints here, while SignerResponse.signedRoles holds Strings.
 */
data class SignerInfo(
    val roles: ArrayList<Int>,
    val signerId: String,
    val signerName: String,
    val desc: String
)
