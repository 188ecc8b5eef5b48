/*
 * Shows a legacy android.hardware.Camera preview on a TextureView and, while recording, passes
 * each NV21 frame to a MediaMuxerRunnable. autoPreview stores the settings and installs a surface
 * listener. When the surface becomes available, onSurfaceCreated runs on a background pool: it
 * opens the camera, picks a preview size with getBestPreviewSize (falling back to originFilter),
 * registers one reusable callback buffer and starts the preview. The chosen size is then reported
 * on the UI thread. startRecording lazily builds the muxer, with a callback that manages a
 * LogRunnable, plus a DaemonRunnable for the output file; stopRecording tears both down. All state
 * lives in one singleton, and autoPreview must run first because videoModel, dirPath and
 * policyNums are lateinit.
 */
package com.welremex.shdr_sdk.record.camera

import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.media.projection.MediaProjection
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.TextureView
import com.welremex.shdr_sdk.record.model.VideoModel
import com.welremex.shdr_sdk.record.thread.DaemonRunnable
import com.welremex.shdr_sdk.record.thread.LogRunnable
import com.welremex.shdr_sdk.record.thread.LogRunnableCallback
import com.welremex.shdr_sdk.record.thread.MediaMuxerRunnable
import com.welremex.shdr_sdk.utils.ThreadPoolManager
import com.welremex.shdr_sdk.utils.launchCommonPool
import com.welremex.shdr_sdk.utils.withContextUI
import java.io.File
import kotlin.math.abs

class RecordManager private constructor() {

    /**
     * The nested object's class initialization creates the only RecordManager, which the
     * companion's instance reads.
     */
    private object Holder {
        val holder = RecordManager()
    }

    companion object {
        const val RECORD_MANAGER_TAG = "record_manager"
        val instance: RecordManager = Holder.holder
    }

    private var camera: Camera? = null
    /**
     * switchCamera toggles between ids 0 and 1, the values of CAMERA_FACING_BACK and
     * CAMERA_FACING_FRONT.
     */
    private var cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT
    private lateinit var videoModel: VideoModel
    private var projection: MediaProjection? = null
    private var density: Int = 0
    private lateinit var dirPath: String
    private lateinit var policyNums: ArrayList<String>
    private var logFilePath: String? = null
    private var surfaceTexture: SurfaceTexture? = null
    private var daemonRunnable: DaemonRunnable? = null
    private var allScreenshot: Boolean = false
    /**
     * Holds the most recent preview frame. Reading it before the first frame throws
     * UninitializedPropertyAccessException. The array is handed back to the camera as its callback
     * buffer, so later frames overwrite its contents.
     */
    lateinit var imageData: ByteArray
        private set
    private var previewWidth = 0
    private var previewHeight = 0

    private var logRunnable: LogRunnable? = null
    private var muxerRunnable: MediaMuxerRunnable? = null
    private var cameraPreviewCallback: CameraPreviewCallback? = null
    private var screenRatio: Float = 0f

    val cameraID get() = cameraId
    val imageWidth get() = previewWidth
    val imageHeight get() = previewHeight
    /**
     * Opens only when no camera is held. A failure is swallowed and leaves camera null, so the
     * later getBestPreviewSize call throws and onSurfaceCreated falls into close().
     */
    private fun open() {
        try {
            if (camera == null) {
                camera = Camera.open(cameraId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    inner class CameraPreviewCallback : Camera.PreviewCallback {

        /**
         * Forwards non-empty frames only while a muxer exists. The buffer must then be re-queued,
         * because with a single buffer and setPreviewCallbackWithBuffer no further frames arrive
         * until it is returned.
         */
        override fun onPreviewFrame(data: ByteArray, camera: Camera?) {
            imageData = data
            if (muxerRunnable != null && data.isNotEmpty()) {
                muxerRunnable!!.addVideoData(data)
            }
            camera?.addCallbackBuffer(data)
        }
    }

    private fun stopPreview() {
        try {
            if (camera != null) {
                camera?.stopPreview()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun close() {
        try {
            stopPreview()
            stopRecording()
            // Detaches the frame callback before release so no frame is delivered to a released
            // camera.
            camera?.setPreviewCallback(null)
            camera?.release()
            camera = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 切换相机
     */
    fun switchCamera() {
        cameraId = if (cameraId == 0) {
            1
        } else {
            0
        }
        try {
            if (camera != null) {
                camera?.stopPreview()
            }
            camera?.release()
            camera = null
            // Reopens with the new id on the stored surface on the caller's thread, whereas the
            // first open runs on the common pool.
            onSurfaceCreated(surfaceTexture)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun autoPreview(
        view: TextureView,
        videoModel: VideoModel,
        dirPath: String,
        logFilePath: String?,
        policyNums: ArrayList<String>,
        density: Int,
        screenRatio: Float,
        allScreenshot: Boolean = false,
        surfaceAvailableCallback: (width: Int, height: Int) -> Unit
    ) {
        this.logFilePath = logFilePath
        this.policyNums = policyNums
        this.videoModel = videoModel
        this.dirPath = dirPath
        this.density = density
        this.screenRatio = screenRatio
        this.allScreenshot = allScreenshot
        view.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(
                surface: SurfaceTexture,
                width: Int,
                height: Int
            ) {
                surfaceTexture = surface
                // Camera opening and parameter setup happen off the UI thread; only the size
                // callback is posted back to the UI thread.
                launchCommonPool {
                    onSurfaceCreated(surface)
                    withContextUI {
                        surfaceAvailableCallback(previewWidth, previewHeight)
                    }
                }
            }

            override fun onSurfaceTextureSizeChanged(
                surface: SurfaceTexture,
                width: Int,
                height: Int
            ) {

            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                // Returning true lets the TextureView release the SurfaceTexture; the camera keeps
                // running until close() is called.
                return true
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
            }
        }
    }


    internal fun onSurfaceCreated(surfaceTexture: SurfaceTexture?) {
        try {
            open()
            camera?.setPreviewTexture(surfaceTexture)
            // The !! turns a null size into an exception, which the catch below handles by closing
            // the camera.
            val previewSize = getBestPreviewSize(
                videoModel.width,
                videoModel.height
            )!!
            previewWidth = previewSize.width
            previewHeight = previewSize.height
            Log.d(RECORD_MANAGER_TAG, "previewWidth = $previewWidth, previewHeight = $previewHeight")
            val parameter = camera?.parameters
            parameter?.setPreviewSize(previewWidth, previewHeight)
            parameter?.previewFormat = ImageFormat.NV21
            val supportModel = parameter?.supportedFocusModes
            // Continuous-video focus is applied only if the device lists it; otherwise the default
            // focus mode stays.
            if (supportModel != null && supportModel.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameter.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
            }
            camera?.parameters = parameter
            // NV21 uses 12 bits per pixel, so a 1280x720 preview needs 1280*720*12/8 = 1,382,400
            // bytes.
            val size =
                previewSize.width * previewSize.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8
            camera?.addCallbackBuffer(ByteArray(size))
            cameraPreviewCallback = CameraPreviewCallback()
            camera?.setPreviewCallbackWithBuffer(cameraPreviewCallback)
            camera?.startPreview()
        } catch (e: Exception) {
            e.printStackTrace()
            // A failure anywhere in the setup releases the camera and stops any recording through
            // close().
            close()
        }
    }

    /**
     * 根据配置的分辨率和可用分辨率 来匹配预览分辨率
     * @param initWidth
     * @param initHeight
     * @return Size
     */
    private fun getBestPreviewSize(initWidth: Int, initHeight: Int): Camera.Size? {
        // The search runs in three steps. It keeps sizes whose height is at least initHeight, then
        // those whose width/height ratio is closest to screenRatio (ties kept), then the smallest
        // such height. For example, with initHeight 720 and a ratio near 1.778, 1280x720 and
        // 1920x1080 tie on ratio, 960x720 is dropped, and 1280x720 wins with a height gap of 0.
        val parameters = camera?.parameters!!
        var previewSize: Camera.Size? = null
        val preferNum = initHeight.toFloat()
        val mScreenRatio = screenRatio
        //根据高度筛选出候选解
        val candidateSizeList =
            parameters.supportedPreviewSizes.filter { it.height >= preferNum }
        if (candidateSizeList.isEmpty()) {
            // No supported size is tall enough, so the nearest height in either direction is used
            // instead.
            return originFilter(initHeight)
        }

        var minRatioGap = Float.MAX_VALUE
        val candidatePreferSizeList = mutableListOf<Camera.Size>()

        candidateSizeList.forEach {
            val ratioGap = it.width.toFloat() / it.height - mScreenRatio
            if (abs(ratioGap) < minRatioGap) {
                minRatioGap = abs(ratioGap)
                candidatePreferSizeList.clear()
                candidatePreferSizeList.add(it)
            } else if (abs(ratioGap) == minRatioGap)
                candidatePreferSizeList.add(it)

        }

        // The list stays empty only when every ratio gap is NaN (for example, a NaN screenRatio),
        // since NaN fails both comparisons.
        if (candidatePreferSizeList.isEmpty())
            return originFilter(initHeight)

        previewSize = candidatePreferSizeList[0]
        var minSizeGap = Int.MAX_VALUE
        candidatePreferSizeList.forEach {
            val sizeGap = it.height - preferNum
            // Gaps are never negative here, and <= lets a later size with an equal height replace
            // an earlier one.
            if(sizeGap <= minSizeGap) {
                minSizeGap = sizeGap.toInt()
                previewSize = it
            }
        }
        return previewSize
    }

    /**
     * Picks the supported size whose height is nearest to initHeight by absolute difference, with
     * later entries winning ties. It returns null only when the camera lists no sizes.
     */
    private fun originFilter(initHeight: Int): Camera.Size? {
        val parameters = camera?.parameters!!
        var previewSize: Camera.Size? = null
        var minSizeGap = Int.MAX_VALUE
        val preferNum = initHeight.toFloat()

        parameters.supportedPreviewSizes.forEach {
            val gap = abs(it.height - preferNum).toInt()

            previewSize = if (gap <= minSizeGap) {
                minSizeGap = gap
                it
            } else {
                previewSize
            }
        }
        return previewSize
    }

    private fun getOutputFileName(): String {
        val dir = File(dirPath)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        // Every recording writes to the same video.mp4 under dirPath.
        return "$dirPath/video.mp4"
    }

    fun startRecording(mainHandler: Handler, projection: MediaProjection? = null) {
        if (muxerRunnable == null) {
            // In camera mode, the encoder takes the actual preview size so that it matches the
            // NV21 frames; in screenshot mode, the configured model is kept.
            val videoModel = if(allScreenshot) videoModel else VideoModel(previewWidth, previewHeight, videoModel.bitRatio, videoModel.frameRatio)
            muxerRunnable = MediaMuxerRunnable(
                videoModel,
                getOutputFileName(),
                density,
                projection,
                object : LogRunnableCallback {
                    override fun onException(exception: String, isRecord: Boolean) {
                        // Locking on the manager keeps exceptions arriving on several threads from
                        // creating more than one LogRunnable.
                        synchronized(this@RecordManager) {
                            if (logRunnable == null && logFilePath != null) {
                                // The supplied logFilePath only decides whether logging is
                                // enabled; the log directory is always dirPath/logFiles.
                                logFilePath = "$dirPath/logFiles"
                                logRunnable = LogRunnable(logFilePath!!, policyNums)
                                ThreadPoolManager.getFixedThreadPool().submit(logRunnable!!)
                            }
                            logRunnable?.addLog(exception, isRecord)
                        }
                    }

                    // File sizes are logged only if an exception has already started the logger.
                    override fun onVideoFileSize(size: Long?) {
                        logRunnable?.let {
                            it.addLog("videoFile size: $size", false)
                        }
                    }

                    override fun onExit() {
                        // The logger is stopped and cleared on the main thread 1000 ms after the
                        // muxer exits.
                        Handler(Looper.getMainLooper()).postDelayed({
                            logRunnable?.exit()
                            logRunnable = null
                        }, 1000)

                    }
                },
                mainHandler,
                allScreenshot
            )
            // The projection is kept only when a new muxer is built, so that stopRecording can
            // stop it later.
            this.projection = projection
        }
        // startMuxer runs on every call, including when an existing muxer is reused.
        muxerRunnable?.startMuxer()
        if (daemonRunnable == null)
            daemonRunnable = DaemonRunnable(mainHandler, getOutputFileName())
        daemonRunnable!!.startDaemon()
    }

    fun stopRecording() {
        // Without a muxer, nothing is stopped, including the daemon.
        if (muxerRunnable == null)
            return
        muxerRunnable!!.stopMuxer()
        muxerRunnable = null
        projection?.stop()
        projection = null

        daemonRunnable?.exit()
        daemonRunnable = null
    }

    /**
     * This and the following speech and audio methods only forward to the muxer and do nothing
     * when no recording is active.
     */
    fun switchThread(toScreenshot: Boolean) {
        muxerRunnable?.switchThread(toScreenshot)
    }

    fun startSpeechRecognition(isLast: Boolean) {
        muxerRunnable?.startSpeechRecognition(isLast)
    }

    fun stopSpeechRecognition() {
        muxerRunnable?.stopSpeechRecognition()
    }

    fun setAudioAmplify(isAmplify: Boolean) {
        muxerRunnable?.setAudioAmplify(isAmplify)
    }
}
