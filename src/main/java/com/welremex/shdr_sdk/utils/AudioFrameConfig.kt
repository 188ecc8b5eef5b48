/*
 * Fixed audio frame settings: 20 ms frames of mono audio sampled at 16000 Hz.
 */
package com.welremex.shdr_sdk.utils

object AudioFrameConfig {
    /**
     * 时间，ms
     */
    const val SAMPLE_TIME = 20

    /**
     * 采样率 8000,16000,44100（44.1k）,48000（48k）
     */
    const val SAMPLE_RATE: Int = 16000

    const val CHANNEL_COUNT = 1
}
