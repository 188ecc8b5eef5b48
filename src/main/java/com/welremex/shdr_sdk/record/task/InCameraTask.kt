/*
 * Counts the faces in the current camera frame and hands the count to the listener. The frame
 * bytes and size are read synchronously, detection runs on a common pool, and the listener is
 * called back inside the UI coroutine.
 */
package com.welremex.shdr_sdk.record.task

import androidx.lifecycle.LifecycleOwner
import com.evletix.tpaiface_doublerecording.tpdr_ai
import com.welremex.shdr_sdk.utils.BitmapUtils
import com.welremex.shdr_sdk.utils.launchUI
import com.welremex.shdr_sdk.utils.withContextCommonPool

class InCameraTask(
    private val owner: LifecycleOwner,
    private val mediaData: IMediaData,
    private val recordingAI: tpdr_ai,
    private val isFrontCamera: Boolean,
    private val listener: (Int) -> Unit
) : AITask(owner) {

    override fun start() {
        // The frame bytes and size are captured before launching, so a decode uses the values
        // present when start was called.
        val yuv = mediaData.getImageData()
        val dataWidth = mediaData.getImageWidth()
        val dataHeight = mediaData.getImageHeight()
        launchUI(job) {
            val imageDataBitmap = mediaData.getImageDataBitmap()
            val result = withContextCommonPool {
                // A bitmap supplied by mediaData is used directly; otherwise the raw bytes are
                // decoded with the captured width and height.
                if (imageDataBitmap != null) {
                    recordingAI.detectMultiFace(imageDataBitmap)
                } else {
                    val bitmap = BitmapUtils.decode2Bitmap(yuv, dataWidth, dataHeight)
                    recordingAI.detectMultiFace(bitmap)
                }
            }
            // A null object array is reported as zero, so the listener gets a count on every
            // completed detection.
            if (result.`object` != null) {
                listener(result.`object`.size)
            } else {
                listener(0)
            }
        }
    }

    override fun stop() {

    }

}
