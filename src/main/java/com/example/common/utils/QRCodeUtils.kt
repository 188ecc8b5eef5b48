/*
 * Reads a code from an image file. It decodes the file to a bitmap, copies its ARGB pixels into a
 * luminance source, and runs ZXing's multi-format reader with the try-harder hint.
 */
package com.example.common.utils

import android.graphics.BitmapFactory
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer

object QRCodeUtils {
    /** The text of the QR code in the image file at path; null when the file holds none. */
    fun parseQRCode(path: String?): String? {
        // A null path, or a file that BitmapFactory cannot decode, returns null before any
        // scanning.
        val bitmap = path?.let { BitmapFactory.decodeFile(it) } ?: return null
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return try {
            MultiFormatReader().decode(
                BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))),
                mapOf(DecodeHintType.TRY_HARDER to true)
            ).text
        } catch (e: NotFoundException) {
            // NotFoundException means no code was found, and becomes null.
            null
        }
    }
}
