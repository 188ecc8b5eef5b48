/*
 * Recording modes as the digit strings "1" to "6", not integers.
 */
package com.welremex.shdr_sdk.utils

object RecordMode {
    const val SELF_PAPER = "1"
    const val SELF_ELEC = "2"
    const val SPEECH_PAPER = "3"
    const val SPEECH_ELEC = "4"
    const val SELF_RTC = "5"
    const val SPEECH_RTC = "6"

}
