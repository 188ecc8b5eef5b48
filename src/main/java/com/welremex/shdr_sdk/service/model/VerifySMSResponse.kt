/*
 * Wraps one Boolean, pass, giving the outcome of SMS code verification.
 */
package com.welremex.shdr_sdk.service.model

data class VerifySMSResponse(
    val pass: Boolean
)
