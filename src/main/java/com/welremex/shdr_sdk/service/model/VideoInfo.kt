/*
 * Groups four integer video settings: resolution width, height, frame number, bitrate.
 */
package com.welremex.shdr_sdk.service.model

data class VideoInfo(
    val vResolutionWidth: Int,
    val vResolutionHeight: Int,
    val vFrameNum: Int,
    val vBitrate: Int
)
