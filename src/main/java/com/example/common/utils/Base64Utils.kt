package com.example.common.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

object Base64Utils {
    /** Decodes a Base64 image (a "data:...;base64," prefix allowed); null when it is no image. */
    fun base64ToBitmap(base64: String): Bitmap? {
        val bytes = Base64.decode(base64.substringAfter("base64,"), Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }
}
