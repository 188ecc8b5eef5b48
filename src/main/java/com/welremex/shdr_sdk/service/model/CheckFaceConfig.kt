/*
 * Holds a single on/off flag for the face check configuration.
 */
package com.welremex.shdr_sdk.service.model

data class CheckFaceConfig(
    val on: Boolean
)
