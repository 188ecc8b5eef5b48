/*
 * Integer codes for three QR code states, numbered 1 to 3.
 */
package com.welremex.shdr_sdk.utils

object QRCodeStatus {
    const val NOT_SCANNED = 1
    const val SCANNED = 2
    const val OVERDUE = 3
}
