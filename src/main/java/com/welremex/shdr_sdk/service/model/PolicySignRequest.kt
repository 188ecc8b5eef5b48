/*
 * Request body pairing a base64 string and encrFile with a prtNo and a type.
 */
package com.welremex.shdr_sdk.service.model

data class PolicySignRequest(val base64Str: String,
                             val encrFile: String,
                             val prtNo: String,
                             val type: String)
