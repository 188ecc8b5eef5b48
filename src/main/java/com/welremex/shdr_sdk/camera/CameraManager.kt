/*
 * Wraps the legacy android.hardware.Camera API for the back camera as one process-wide instance.
 * autoPreview registers a SurfaceHolder callback. When the surface is created, onSurfaceCreated
 * opens the camera, attaches the preview to the surface, picks a JPEG picture size near 1280x720,
 * turns on continuous-picture focus when supported and starts the preview. The single camera
 * reference is shared state: takePicture does nothing until it is set, and close stops and
 * releases it, then clears it so the next surface creation opens it again. Errors are printed and
 * swallowed, and a failure during setup closes the camera.
 */
package com.welremex.shdr_sdk.camera

import android.graphics.ImageFormat
import android.hardware.Camera
import android.view.SurfaceHolder

/**
 * The constructor is private, so the only instance is the one reached through instance.
 */
class CameraManager private constructor() {

    /**
     * Nothing shown changes this, so the back-facing camera is always the one opened.
     */
    private var cameraId = Camera.CameraInfo.CAMERA_FACING_BACK
    /**
     * Null until open succeeds and again after close; the methods below act only when it is set.
     */
    private var camera: Camera? = null

    companion object {

        const val TAG = "camera_manager"

        /**
         * Holder is a Kotlin object, so the instance is created on first access under JVM
         * class-initialization locking.
         */
        val instance: CameraManager
            get() = Holder.holder
    }

    private object Holder {
        val holder = CameraManager()
    }

    /**
     * Only surfaceCreated acts; the other two callbacks are empty, so the camera is released only
     * through close.
     */
    fun autoPreview(holder: SurfaceHolder) {
        holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                onSurfaceCreated(holder)
            }

            override fun surfaceChanged(
                holder: SurfaceHolder,
                format: Int,
                width: Int,
                height: Int
            ) {
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {

            }
        })
    }

    private fun open() {
        try {
            // If the camera is already open, a repeated surface creation reuses it instead of
            // opening it a second time.
            if (camera == null) {
                camera = Camera.open(cameraId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun stopPreview() {
        try {
            camera?.run {
                if (camera != null) {
                    stopPreview()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun close() {
        try {
            // The preview is stopped and the callback cleared before release, and any exception
            // skips setting camera to null.
            stopPreview()
            camera?.run {
                setPreviewCallback(null)
                release()
            }
            camera = null
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * shutterCallback runs at capture and callback receives the JPEG bytes; the raw callback is
     * null. If no camera is open, neither callback ever runs.
     */
    fun takePicture(shutterCallback: () -> Unit, callback: (ByteArray) -> Unit) {
        try {
            camera?.run {
                takePicture(
                    Camera.ShutterCallback { shutterCallback.invoke() },
                    null
                ) { data, _ ->
                    callback.invoke(data)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onSurfaceCreated(holder: SurfaceHolder) {
        try {
            open()
            camera?.run {
                // The preview display is attached before startPreview, which needs a target
                // surface.
                setPreviewDisplay(holder)
                val cameraParameters = parameters
                // Asks for 1280x720; see getBestPictureSize for how a supported size is chosen.
                val bestPictureSize = getBestPictureSize(1280, 720)!!
                cameraParameters?.run {
                    setPictureSize(bestPictureSize.width, bestPictureSize.height)
                    pictureFormat = ImageFormat.JPEG
                    val supportedFocusModes = supportedFocusModes
                    supportedFocusModes?.run {
                        // Continuous-picture focus is set only when the device lists it; otherwise
                        // the default focus mode stays.
                        if (supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)!!) {
                            focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                        }
                    }
                }

                // Parameters are applied before startPreview so the picture size, format and focus
                // mode are in effect for the session.
                setParameters(cameraParameters)
                startPreview()
                enableShutterSound(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any setup failure releases the camera, so a later surface creation starts from a
            // fresh open.
            close()
        }
    }

    // Exact size first, then the same aspect ratio, then the closest height.
    private fun getBestPictureSize(bestWidth: Int, bestHeight: Int): Camera.Size? {
        val supportedPictureSizes = camera?.parameters?.supportedPictureSizes
        val sizes = supportedPictureSizes!!
        // Puts the target in landscape order, so asking for (720, 1280) also looks for 1280x720.
        val width = if (bestHeight > bestWidth) bestHeight else bestWidth
        val height = if (bestHeight > bestWidth) bestWidth else bestHeight
        var targetSize: Camera.Size? = null
        for (size in sizes) {
            if (size.width == width && size.height == height) {
                targetSize = size
                break
            }
        }
        if (targetSize == null) {
            // Example: the target ratio 1280/720 is about 1.778. Both 1920x1080 and 960x540 match
            // within 0.001, and 960x540 wins because its height is 180 from 720 against 360.
            val targetRatio = width.toDouble() / height.toDouble()
            for (size in sizes) {
                val ratio = size.width.toDouble() / size.height.toDouble()
                val ratioDiff = Math.abs(targetRatio - ratio)
                if (ratioDiff < 0.001) {
                    // The strict less-than keeps the earlier listed size when two heights are
                    // equally close.
                    if (targetSize == null || Math.abs(
                            size.height - height
                        ) < Math.abs(targetSize.height - height)
                    ) {
                        targetSize = size
                    }
                }
            }
            if (targetSize == null) {
                // Fallback that ignores aspect ratio and takes the size whose height is nearest
                // the target.
                for (size in sizes) {
                    if (targetSize == null || Math.abs(size.height - height) < Math.abs(targetSize.height - height)) {
                        targetSize = size
                    }
                }
            }
        }

        // Null only when the supported-size list is empty.
        return targetSize
    }
}
