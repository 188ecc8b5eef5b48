package com.welremex.shdr_sdk.service.model

/**
 * Carries one flag only; equal instances share the same on value.
 */
data class SingleConfig(val on: Boolean)
