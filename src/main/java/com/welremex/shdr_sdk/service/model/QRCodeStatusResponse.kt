/*
 * Response model holding only the QR code's state as an integer.
 */
package com.welremex.shdr_sdk.service.model

data class QRCodeStatusResponse (
        val qrcodeState: Int
)
