package com.example.framework.shadows

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import java.io.OutputStream

/**
 * The camera frame's JPEG encoder: Robolectric has no native YuvImage, so an NV21 frame never became a picture. Here the
 * NV21 pixels of the rect are turned into colours (BT.601) and compressed through Bitmap, which native graphics
 * encodes. Register with @Config(shadows) on @GraphicsMode(NATIVE) tests.
 */
@Implements(YuvImage::class)
class ShadowYuvImage {
    @RealObject
    private lateinit var image: YuvImage

    @Implementation
    fun compressToJpeg(rect: Rect, quality: Int, stream: OutputStream): Boolean {
        if (image.yuvFormat != ImageFormat.NV21) return false
        val w = image.width
        val data = image.yuvData
        val px = IntArray(rect.width() * rect.height())
        for (y in rect.top until rect.bottom) for (x in rect.left until rect.right) {
            val c = 298 * ((data[y * w + x].toInt() and 255) - 16)
            val uv = image.height * w + y / 2 * w + (x and 1.inv())
            val v = (data[uv].toInt() and 255) - 128
            val u = (data[uv + 1].toInt() and 255) - 128
            fun clamp(n: Int) = (n + 128 shr 8).coerceIn(0, 255)
            px[(y - rect.top) * rect.width() + x - rect.left] =
                (0xFF shl 24) or (clamp(c + 409 * v) shl 16) or (clamp(c - 100 * u - 208 * v) shl 8) or clamp(c + 516 * u)
        }
        return Bitmap.createBitmap(px, rect.width(), rect.height(), Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, quality, stream)
    }
}
