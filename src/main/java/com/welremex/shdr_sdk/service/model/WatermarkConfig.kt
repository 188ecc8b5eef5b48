/*
 * Holds separate SingleConfig settings for the location and time watermarks.
 */
package com.welremex.shdr_sdk.service.model

data class WatermarkConfig(
    val location: SingleConfig,
    val time: SingleConfig
)
