/*
 * Pairs the video settings with the watermark configuration in one value.
 */
package com.welremex.shdr_sdk.service.model

data class VideoParams(
    val video: VideoInfo,
    val watermark: WatermarkConfig
)
