/*
 * Shares one Android Camera and MediaRecorder across the app through a single instance, for
 * face-verification video. Preview starts only when the TextureView reports its surface, and that
 * stored SurfaceTexture is reused when switching cameras. Recording borrows the already-open
 * camera, so startPreview must have reported true first. Each failure path ends in close or
 * stopRecord, which null their fields so the next call rebuilds from scratch.
 */
package com.welremex.shdr_sdk.faceverify.record.camera

import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.media.CamcorderProfile
import android.media.MediaRecorder
import android.view.TextureView

class FaceVerifyRecordManager private constructor() {

    companion object {

        /**
         * The only instance, reached through Holder because the constructor is private.
         */
        val instance = Holder.holder
    }

    private object Holder {
        val holder = FaceVerifyRecordManager()
    }

    private var camera: Camera? = null

    private var cameraId = 1 // 1-前置摄像头 0-后置摄像头

    private var mediaRecorder: MediaRecorder? = null
    private var surfaceTexture: SurfaceTexture? = null

    fun startPreview(textureView: TextureView, onPreviewCallback: ((Boolean) -> Unit)) {
        textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {

            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                this@FaceVerifyRecordManager.surfaceTexture = surface
                onSurfaceAvailable { success ->
                    onPreviewCallback.invoke(success)
                }
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean = true

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
            }
        }
    }

    /**
     * Opens the camera if needed, binds it to the stored texture, rotates the preview 90 degrees
     * and prefers continuous video focus; any exception closes the camera and reports false.
     */
    private fun onSurfaceAvailable(onPreviewCallback: ((Boolean) -> Unit)) {
        if (surfaceTexture == null) {
            onPreviewCallback.invoke(false)
            return
        }
        try {
            open()
            camera?.setPreviewTexture(surfaceTexture)
            camera?.setDisplayOrientation(90)
            val parameter = camera?.parameters
            val supportedFocusModes = parameter?.supportedFocusModes
            // The mode is set only when listed, because setting an unsupported focus mode makes
            // applying the parameters throw.
            if (supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO) == true) {
                parameter?.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
            }
            camera?.parameters = parameter
            camera?.startPreview()
            onPreviewCallback.invoke(true)
        } catch (e: Exception) {
            e.printStackTrace()
            close()
            onPreviewCallback.invoke(false)
        }
    }

    private fun open() {
        try {
            // An already open camera is kept, so a different cameraId takes effect only after
            // close has nulled camera.
            if (camera == null) {
                camera = Camera.open(cameraId)
            }

        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }

    fun switchCamera(onSwitchCameraCallback: ((Boolean) -> Unit)? = null) {
        cameraId = if (cameraId == 0) 1 else 0
        try {
            // Closing nulls camera so the next open uses the flipped id; it also stops any
            // recording in progress.
            close()
            onSurfaceAvailable {
                onSwitchCameraCallback?.invoke(it)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun startRecord(
        outputFilePath: String,
        onStartRecorderCallback: ((Boolean) -> Unit)? = null,
        onRecordErrorCallback: ((Int, Int) -> Unit)? = null
    ) {
        if (mediaRecorder == null) {
            mediaRecorder = MediaRecorder()
        }
        try {
            // The camera must be unlocked before MediaRecorder.setCamera can take it over.
            camera?.unlock()
            mediaRecorder?.apply {
                // The order follows the MediaRecorder state rules: sources, then profile, then
                // output file, then prepare before start; reordering makes the recorder throw.
                reset()
                setCamera(camera)
                setVideoSource(MediaRecorder.VideoSource.CAMERA)
                setAudioSource(MediaRecorder.AudioSource.DEFAULT)
                setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_480P)) //录制质量为480P
                setOutputFile(outputFilePath)
                setOnErrorListener { mr, what, extra ->
                    onRecordErrorCallback?.invoke(what, extra)
                }
                // Front camera (id 1) gets a 270-degree hint and the back camera gets 90.
                setOrientationHint(if (cameraId == 1) 270 else 90)
                prepare()
                start()
                onStartRecorderCallback?.invoke(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // stopRecord releases and nulls the half-configured recorder, so the next call builds
            // a fresh one.
            stopRecord()
            onStartRecorderCallback?.invoke(false)
        }
    }

    fun stopRecord() {
        try {
            mediaRecorder?.apply {
                setOnErrorListener(null)
                setPreviewDisplay(null)
                // release still runs when stop throws, for example when no data was recorded.
                try {
                    stop()
                } finally {
                    release()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            mediaRecorder = null
        }
    }

    fun close() {
        try {
            // Preview and recording stop before release, and camera is nulled even if a step
            // throws, so open can reopen it.
            camera?.stopPreview()
            stopRecord()
            camera?.setPreviewCallback(null)
            camera?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            camera = null
        }
    }
}
