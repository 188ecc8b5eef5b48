/*
 * Both fields default to null, so ElectronicSignConfig() can be built with neither setting given.
 */
package com.welremex.shdr_sdk.service.model

data class ElectronicSignConfig(
    val signOnSingleDevice: Boolean? = null,
    val forceReadConfig: ForceReadConfig? = null
)
