/*
 * Reads a video file with MediaMetadataRetriever to get either its duration in milliseconds or a
 * frame near half a second as a Bitmap. Each call creates and releases its own retriever.
 */
package com.welremex.shdr_sdk.utils

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever

/**
 * @Description : 视频处理工具类
 */
object VideoUtils {
    /**
     * 获取视频时长
     */
    fun getVideoDuration(filePath: String): Long {
        val mmr = MediaMetadataRetriever()
        // Stays -1 when setDataSource or parsing throws, while a file without duration metadata
        // gives 0, so callers can tell the two cases apart.
        var duration: Long = -1
        try {
            mmr.setDataSource(filePath)
            val dur = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            duration = if (dur != null) {
                java.lang.Long.valueOf(dur)
            } else {
                0
            }
        } catch (e: Exception) {
        } finally {
            mmr.release()
        }
        return duration
    }

    /**
     * 获取指定视频的帧并保存为bitmap
     */
    fun getVideoThumbnail(filePath: String?): Bitmap? {
        if (filePath == null) {
            return null
        }
        var b: Bitmap? = null
        val retriever = MediaMetadataRetriever()

        try {
            retriever.setDataSource(filePath)
            // 500 * 1000 microseconds is 0.5 s. OPTION_CLOSEST_SYNC returns the nearest sync
            // frame, which may not fall exactly at that time.
            b = retriever.getFrameAtTime((500 * 1000).toLong(), MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
        } catch (ex: Exception) {
            // Assume this is a corrupt video file
        } finally {
            retriever.release()

        }

        return b

    }

}
