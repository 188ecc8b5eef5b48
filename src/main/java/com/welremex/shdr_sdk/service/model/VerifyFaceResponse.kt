/*
 * Wraps one Boolean result, pass, returned by a face verification check.
 */
package com.welremex.shdr_sdk.service.model

data class VerifyFaceResponse(
    val pass: Boolean
)
