/*
 * Bundles an environment number, auth code and source into one value.
 */
package com.welremex.shdr_sdk.login

data class TPSLConfig(
    val environment: Int,
    val authCode: String,
    val source: String
)
