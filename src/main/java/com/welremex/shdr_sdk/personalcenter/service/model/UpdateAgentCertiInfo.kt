/*
 * Names a certificate by numeric type and name; it is the element type of the status-check list.
 */
package com.welremex.shdr_sdk.personalcenter.service.model

data class UpdateAgentCertiInfo(val certiType:Int,val certiName:String)
