/*
 * Carries an index reported as matched, plus a policy title string.
 */
package com.welremex.shdr_sdk.service.model

data class TitleRecogResult(
    val matchedIdx: Int,
    val policyTitle: String
)
