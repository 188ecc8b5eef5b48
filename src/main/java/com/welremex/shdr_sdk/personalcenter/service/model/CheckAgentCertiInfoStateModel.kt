/*
 * Carries the status-check result: a numeric status, a message, and the certificates it lists.
 */
package com.welremex.shdr_sdk.personalcenter.service.model

data class CheckAgentCertiInfoStateModel(val agentCode: String,val status:Int,val message: String,val certis: ArrayList<UpdateAgentCertiInfo>)
