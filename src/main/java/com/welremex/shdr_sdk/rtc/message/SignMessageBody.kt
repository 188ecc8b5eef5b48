/*
 * Ties a point to a document signing id and a QR code id.
 */
package com.welremex.shdr_sdk.rtc.message

data class SignMessageBody(
    val pointID: String,
    val docsignId: String,
    val qrcodeId: String
)
