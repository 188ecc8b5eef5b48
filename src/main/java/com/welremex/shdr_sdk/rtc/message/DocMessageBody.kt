/*
 * Describes one document step at a point: progress text, talk content, an optional signer list,
 * the document item and three flags.
 */
package com.welremex.shdr_sdk.rtc.message

import com.welremex.shdr_sdk.service.model.DocItem

data class DocMessageBody(
    val pointID: String,
    val pointName: String,
    val currentProgress: String,
    val talkContent: String,
    val signers: ArrayList<String>?,
    val docInfo: DocItem,
    val hasQrCode: Boolean,
    val signDoc: Boolean,
    val lastDoc: Boolean
)
