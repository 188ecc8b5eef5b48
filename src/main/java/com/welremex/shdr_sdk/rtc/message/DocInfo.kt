/*
 * Identifies a document by its category and number, both held as strings.
 */
package com.welremex.shdr_sdk.rtc.message

data class DocInfo(
    val docCategory : String,
    val docNum: String
)
