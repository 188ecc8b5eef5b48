/*
 * Pairs a VerifyAgent record with an integer checkType in one value.
 */
package com.welremex.shdr_sdk.service.model

data class AgentCheckInfo(
        val checkPerson: VerifyAgent,
        val checkType: Int
)
