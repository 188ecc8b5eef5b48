/*
 * Pairs one risk name with the policy title expected for it.
 */
package com.welremex.shdr_sdk.service.model

data class TitleRecogItem(
    val riskName: String,
    val expectedTitle: String
)
