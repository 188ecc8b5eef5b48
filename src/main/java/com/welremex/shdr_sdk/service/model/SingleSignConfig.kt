package com.welremex.shdr_sdk.service.model

/**
 * local and rtc are separate flags; both may be true together.
 */
data class SingleSignConfig(val local: Boolean, val rtc: Boolean)
