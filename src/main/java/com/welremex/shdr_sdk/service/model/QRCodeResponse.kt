/*
 * Groups docsignId with its QRCode and the SignerResponse entries that go with it.
 */
package com.welremex.shdr_sdk.service.model

import java.util.ArrayList

data class QRCodeResponse (
        val docsignId: String,
        val qrcode: QRCode,
        val signers: ArrayList<SignerResponse>
)
