/*
 * Plain holder for agent fields; only phoneNo may be null.
 */
package com.welremex.shdr_sdk.service.model

data class Agent(
        val birthday: String,
        val agentCode: String,
        val orgCode: String,
        val gender: String,
        val channel: String,
        val name: String,
        val phoneNo: String?
)
