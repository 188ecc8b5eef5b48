/*
 * Describes one uploaded certificate file; sideTypeDescr gives the text that goes with the numeric
 * sideType.
 */
package com.welremex.shdr_sdk.personalcenter.service.model

data class CertiFileInfo(val fileUrl: String,val sideType: Int,val sideTypeDescr: String,val fileType: String)
