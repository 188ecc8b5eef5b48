/*
 * Holds integer speech speed codes 1 to 4, from HIGH through SELF.
 */
package com.welremex.shdr_sdk.utils

object SpeechSpeed {
    const val HIGH = 1
    const val MEDIUM = 2
    const val LOW = 3
    const val SELF = 4
}
