/*
 * Groups ConfigDataItem entries in a mutable list, which may be empty.
 */
package com.welremex.shdr_sdk.service.model

data class ConfigResponse(
    val dataItems: ArrayList<ConfigDataItem>
)
