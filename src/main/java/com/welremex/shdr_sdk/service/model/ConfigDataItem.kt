/*
 * Holds one configuration entry as three strings: code, value and value type.
 */
package com.welremex.shdr_sdk.service.model

data class ConfigDataItem(
    val configValueType: String,
    val configCode: String,
    val configValue: String
)
