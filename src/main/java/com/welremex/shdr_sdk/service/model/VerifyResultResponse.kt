/*
 * Turns two status strings into success flags; only "1" means failure.
 */
package com.welremex.shdr_sdk.service.model

data class VerifyResultResponse(
    val agentCheckStatus: String,
    val appntInsuredCheckStatus: String
) {
    fun agentVerifySucc() = agentCheckStatus != "1"
    fun appntInsuredVerifySucc() = appntInsuredCheckStatus != "1"
}
