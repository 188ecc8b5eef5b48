/*
 * Runs one meeting recording. startRecording creates the folder, starts a MeetingMuxerRunnable for
 * video, starts TRTC audio recording to a separate AAC file, and starts a DaemonRunnable on the
 * video path. stopRecording tears these down and stops the MediaProjection. Bytes sent to
 * addMixedAudioData reach the muxer only while one exists. A LogRunnable is built lazily from the
 * muxer's callbacks and exited one second after the muxer reports exit, with a shared lock
 * guarding that field.
 */
package com.welremex.shdr_sdk.rtc.record

import android.media.projection.MediaProjection
import android.os.Handler
import android.os.Looper
import com.welremex.shdr_sdk.record.model.VideoModel
import com.welremex.shdr_sdk.record.thread.DaemonRunnable
import com.welremex.shdr_sdk.record.thread.LogRunnable
import com.welremex.shdr_sdk.record.thread.LogRunnableCallback
import com.welremex.shdr_sdk.rtc.model.tx.TXTRTCMeeting
import com.welremex.shdr_sdk.utils.ThreadPoolManager
import com.tencent.trtc.TRTCCloudDef
import java.io.File

/**
 * The private constructor means the instance created in Holder is the only one, and all callers
 * share its recording state.
 */
class MeetingRecordManager private constructor() {

    companion object {
        private val instance = Holder.getHolder()

        fun getInstance() = instance
    }

    object Holder {
        private val holder = MeetingRecordManager()

        fun getHolder() = holder
    }

    /**
     * Kept only so stopRecording can stop the projection passed to the last startRecording.
     */
    private var mediaProjection: MediaProjection? = null

    private var mediaMuxerRunnable: MeetingMuxerRunnable? = null

    private var daemonRunnable: DaemonRunnable? = null

    private var logRunnable: LogRunnable? = null

    fun startRecording(
        handler: Handler,
        dirPath: String,
        videoModel: VideoModel,
        density: Int,
        mediaProjection: MediaProjection,
        logFilePath: String?,
        policyNums: ArrayList<String>
    ) {
        // mkdirs also creates missing parents, so both output paths below can be written.
        val dirFile = File(dirPath)
        if (!dirFile.exists()) {
            dirFile.mkdirs()
        }
        // The file names are fixed, so each recording into the same dirPath targets the same two
        // files.
        val videoPath = dirPath + "/video.mp4"
        val audioPath = dirPath + "/audio.aac"
        // An existing muxer is reused, so a second start without a stop ignores the new handler,
        // videoModel, density and projection and only calls startMuxer again.
        if (mediaMuxerRunnable == null) {
            mediaMuxerRunnable = MeetingMuxerRunnable(
                handler, videoModel, videoPath, density,
                mediaProjection,
                object : LogRunnableCallback {
                    override fun onException(message: String?, isException: Boolean) {
                        // the log writer is created lazily on the first reported message
                        synchronized(this@MeetingRecordManager) {
                            // The writer goes under dirPath/logFiles. logFilePath is only checked
                            // for null, which decides whether logging happens at all.
                            if (logRunnable == null && logFilePath != null) {
                                logRunnable =
                                    LogRunnable(dirPath + "/logFiles", policyNums)
                                ThreadPoolManager.getFixedThreadPool().submit(logRunnable!!)
                            }
                            // When logFilePath is null no writer is ever made, so the message is
                            // dropped here.
                            logRunnable?.addLog(message, isException)
                        }
                    }

                    // A size report never creates the writer. It is logged only if an earlier
                    // message already created one.
                    override fun onVideoFileSize(size: Long?) {
                        if (logRunnable != null) {
                            logRunnable?.addLog("videoFile size: $size", false)
                        }
                    }

                    override fun onExit() {
                        // The current writer is captured under the lock so the delayed task exits
                        // that exact one.
                        val exiting = synchronized(this@MeetingRecordManager) { logRunnable }
                        Handler(Looper.getMainLooper()).postDelayed({
                            exiting?.exit()
                            synchronized(this@MeetingRecordManager) {
                                // The identity check stops a writer created during the 1000 ms
                                // delay from being cleared.
                                if (logRunnable === exiting) {
                                    logRunnable = null
                                }
                            }
                        }, 1000)
                    }
                })
        }
        this.mediaProjection = mediaProjection
        mediaMuxerRunnable?.startMuxer()
        val params = TRTCCloudDef.TRTCAudioRecordingParams()
        params.filePath = audioPath
        TXTRTCMeeting.getInstance().getmTRTCCloud().startAudioRecording(params)
        // The daemon is reused across starts, but startDaemon runs on every start.
        if (daemonRunnable == null) {
            daemonRunnable = DaemonRunnable(handler, videoPath)
        }
        daemonRunnable!!.startDaemon()
    }

    /**
     * Audio arriving while no recording is active is silently dropped.
     */
    fun addMixedAudioData(data: ByteArray) {
        mediaMuxerRunnable?.addMixedAudioData(data)
    }

    fun stopRecording() {
        // Repeated stop calls return here, because the muxer was already cleared.
        if (mediaMuxerRunnable == null) {
            return
        }
        mediaMuxerRunnable?.stopMuxer()
        // Clearing the muxer makes the next startRecording build a new one with fresh arguments.
        mediaMuxerRunnable = null
        TXTRTCMeeting.getInstance().getmTRTCCloud().stopAudioRecording()
        // Once stopped, the projection cannot be reused, so a new start must be given a new one.
        mediaProjection?.stop()
        mediaProjection = null
        daemonRunnable?.exit()
        daemonRunnable = null
    }
}
