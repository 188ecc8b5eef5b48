package com.welremex.shdr_sdk.utils

/**
 * The values are strings, so comparing them as text puts "100" before "50"; parse them first.
 */
object LocalSpeechSpeed {
    const val SPEECH_SELF = "-1" //自定义
    const val LOW_SPEED = "50" //1.0
    const val MEDIUM_SPEED = "85" //补齐0.5
    const val HIGH_SPEED = "100" //1.5
}
