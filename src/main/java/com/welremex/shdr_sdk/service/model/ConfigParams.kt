/*
 * Wraps a single setting string; it has no other fields.
 */
package com.welremex.shdr_sdk.service.model

data class ConfigParams(
    val setting: String
)
