/*
 * Reports reading state for a point's document: a bottom flag, read status and a list of
 * percentages.
 */
package com.welremex.shdr_sdk.rtc.message

data class DocProgressMessageBody(
    val atBottom: Boolean,
    val docInfo: DocInfo,
    val pointID: String,
    val isRead: Int,
    val readPercent: ArrayList<Int>
)
