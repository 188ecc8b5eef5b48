package com.welremex.shdr_sdk.service.model

/**
 * genDateTime stays a plain String; nothing here parses or checks it.
 */
data class SignedDocs(
    val docCategory: String,
    val docNum: String,
    val docName: String,
    val docType: String,
    val docUrl: String,
    val genDateTime: String,
    val tiffs: ArrayList<Tiff>
)
