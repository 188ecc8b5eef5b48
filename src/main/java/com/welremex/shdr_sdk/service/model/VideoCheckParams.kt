/*
 * Carries one Boolean switch, on, for a video check setting.
 */
package com.welremex.shdr_sdk.service.model

data class VideoCheckParams(
    val on: Boolean
)
