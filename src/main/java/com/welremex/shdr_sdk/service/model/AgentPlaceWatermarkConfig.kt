/*
 * Holds one string field, on, with no parsing or validation.
 */
package com.welremex.shdr_sdk.service.model

data class AgentPlaceWatermarkConfig (
    val on: String
    )
