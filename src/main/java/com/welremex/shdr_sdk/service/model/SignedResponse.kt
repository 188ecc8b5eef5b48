package com.welremex.shdr_sdk.service.model

/**
 * signedDocs may be null, which callers must treat apart from an empty list.
 */
data class SignedResponse(
    val docsignId: String,
    val status: Int,
    val signedDocs: ArrayList<SignedDocs>?,
    val signers: ArrayList<Signer>
)
