/*
 * Supplies the current camera frame as raw bytes with its dimensions.
 */
package com.welremex.shdr_sdk.record.task

import android.graphics.Bitmap

interface IMediaData {
    fun getImageData():ByteArray
    fun getImageDataBitmap():Bitmap?
    fun getImageWidth():Int
    fun getImageHeight():Int
}
