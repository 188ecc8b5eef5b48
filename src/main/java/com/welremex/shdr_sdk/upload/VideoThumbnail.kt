/*
 * Returns a video's thumbnail bitmap, or null, straight from VideoUtils.
 */
package com.welremex.shdr_sdk.upload

import android.graphics.Bitmap
import com.welremex.shdr_sdk.utils.VideoUtils

fun loadVideoThumbnail(filePath: String): Bitmap? {
    return VideoUtils.getVideoThumbnail(filePath)
}
