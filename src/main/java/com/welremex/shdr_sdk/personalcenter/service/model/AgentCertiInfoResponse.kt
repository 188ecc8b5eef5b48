/*
 * Wraps a certificate lookup result: the agent's code and name, plus the returned certificate
 * records.
 */
package com.welremex.shdr_sdk.personalcenter.service.model

data class AgentCertiInfoResponse(val agentCode: String,val agentName: String,val certiInfos: ArrayList<AgentCertiInfo>)
