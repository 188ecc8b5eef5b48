/*
 * Role codes 1 to 3, which mapRole2String turns into display labels.
 */
package com.welremex.shdr_sdk.utils

object ROLE {
    const val AGENT = 1
    const val APPLICANT = 2
    const val INSURED = 3
}
