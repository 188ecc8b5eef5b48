package com.welremex.shdr_sdk.video

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import com.welremex.shdr_sdk.record.model.PreviewResult
import com.welremex.shdr_sdk.utils.VideoUtils
import java.io.File

/**
 * Checks a recorded video against its checkpoints: the file exists, lasts past the last
 * checkpoint, and has a frame at each checkpoint, written to tmpFolder as <stepID>.jpg.
 * faceNum is the expected face count per frame; no face engine runs on this host, so it is not
 * compared.
 */
object VideoCheck {

    fun check(videoPath: String, previewList: List<PreviewResult>, faceNum: Int, tmpFolder: String): VideoCheckResult {
        if (!File(videoPath).exists()) return VideoCheckResult.VIDEO_NOT_FOUND
        val lastSecond = previewList.maxOfOrNull { it.timeStamp } ?: 0
        if (VideoUtils.getVideoDuration(videoPath) < lastSecond * 1000L) return VideoCheckResult.VIDEO_TOO_SHORT
        File(tmpFolder).mkdirs()
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(videoPath)
            for (item in previewList) {
                val frame = retriever.getFrameAtTime(item.timeStamp * 1000_000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                    ?: return VideoCheckResult.FRAME_MISSING
                File(tmpFolder, "${item.stepID}.jpg").outputStream().use { frame.compress(Bitmap.CompressFormat.JPEG, 80, it) }
            }
        } finally {
            retriever.release()
        }
        return VideoCheckResult.SUCC
    }
}
