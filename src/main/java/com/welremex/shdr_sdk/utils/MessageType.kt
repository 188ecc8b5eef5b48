/*
 * String tags for message kinds; CR and SPEECH use short codes instead of full words.
 */
package com.welremex.shdr_sdk.utils

object MessageType {

    const val CONTROL = "control"
    const val DOC = "doc"
    const val PROGRESS = "progress"
    const val TALK = "talk"
    const val SIGN = "sign"
    const val SIGNED = "signed"
    const val CR = "cr" // 白底照
    const val SPEECH = "sr" // 语音识别

}
