/*
 * Holds one certificate record from the lookup calls, with its uploaded files in fileInfos.
 */
package com.welremex.shdr_sdk.personalcenter.service.model

data class AgentCertiInfo(val certiCode: String,val certiType: Int,val certiName: String,val effectiveEndDate: String,val longEffective: Boolean,val enable: Boolean,val expired: Boolean,val fileInfos: ArrayList<CertiFileInfo>)
