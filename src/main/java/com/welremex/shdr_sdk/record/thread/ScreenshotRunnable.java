/*
 * Records the screen into H.264 on a dedicated thread. The MediaProjection mirrors the display
 * into a VirtualDisplay whose target is the encoder's input surface, and run() repeatedly drains
 * the encoded output and hands copies to the MediaMuxerRunnable as track 0. exit(), pause() and
 * awake() flip volatile flags that run() and encodeFrame() read, and awake() and exit() also
 * notify LOCK to release the one-time wait at the start of run(). When allScreenshot is false,
 * run() waits for awake() or exit() unless awake() has already cleared isPause, and output
 * produced while paused is dropped; when it is true, every frame is written. The codec, surface
 * and virtual display are created together in startMediaCodec() and released together in
 * stopMediaCodec(), and a start or encode failure repeats that pair.
 */
package com.welremex.shdr_sdk.record.thread;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.util.Log;
import android.view.Surface;

import com.welremex.shdr_sdk.exception.TpslException;
import com.welremex.shdr_sdk.record.model.VideoModel;
import com.welremex.shdr_sdk.utils.DateUtils;
import com.welremex.shdr_sdk.utils.StringUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * 实时录屏线程，用MediaProjection API 实现
 */
public class ScreenshotRunnable implements Runnable {


    // 编码相关的参数
    private MediaFormat mediaFormat;
    /**
     * Created anew on every start attempt and nulled by stopMediaCodec(), so it is non-null from
     * createByCodecName() until the next stop.
     */
    private MediaCodec mediaCodec;
    private MediaCodecInfo mediaCodecInfo;
    /**
     * A single reused BufferInfo that each dequeueOutputBuffer() call refills; encodeFrame()
     * rewrites its size and presentationTimeUs before passing it to the muxer.
     */
    private MediaCodec.BufferInfo bufferInfo;
    private VirtualDisplay virtualDisplay;
    /**
     * Encoder input surface that the virtual display renders into; it is released in
     * stopMediaCodec()'s finally block even when stopping the codec throws.
     */
    private Surface surface;

    // 视频宽高和帧率码率参数
    private int width;
    private int height;
    private int frameRatio;
    private int bitRatio;
    /**
     * MediaCodec takes dequeue timeouts in microseconds, so each dequeueOutputBuffer() call blocks
     * for at most 10 ms.
     */
    private static final int TIMEOUT = 10000;
    private static final String MIME_TYPE = "video/avc";

    // 主控制变量
    private volatile boolean isStart = false;
    /**
     * Set by exit() and checked by run() both before the initial wait and at the top of every
     * main-loop pass; once it is true, the loop ends and the codec is stopped.
     */
    private volatile boolean isExit = false;
    /**
     * Starts true, so unless allScreenshot is set, run() blocks until awake() clears it. pause()
     * sets it again without notifying, and from then on it only keeps output from reaching the
     * muxer.
     */
    private volatile boolean isPause = true;
    /**
     * Monitor for the single wait in run(); awake() and exit() call notifyAll() on it.
     */
    private final Object LOCK = new Object();

    // 别的线程引用
    private WeakReference<MediaMuxerRunnable> mediaMuxerThread;
    /**
     * May be null, in which case onException() and onAddLog() do nothing.
     */
    private LogRunnableCallback logRunnableCallback;

    // 系统录屏MediaProjection API需要的参数
    private MediaProjection projection;
    /**
     * Passed to createVirtualDisplay() as the density of the mirrored display.
     */
    private int density;

    // 判断是否添加MediaFormat
    private boolean isAddVideo = false;

    // loop for log
    private int logCnt = 0;

    // 是否录制整个屏幕（包括状态栏，导航栏等）
    private volatile boolean allScreenshot = false;


    /**
     * Copies the size, frame rate and bit rate from the model and builds the encoder format at
     * once; the codec itself is created later, on the run() thread.
     */
    public ScreenshotRunnable(VideoModel model, WeakReference<MediaMuxerRunnable> mediaMuxerThread,
                              int density, MediaProjection projection, LogRunnableCallback logRunnableCallback,
                              boolean allScreenshot) {

        // 初始化所有属性
        this.mediaMuxerThread = mediaMuxerThread;
        width = model.getWidth();
        height = model.getHeight();
        frameRatio = model.getFrameRatio();
        bitRatio = model.getBitRatio();
        this.projection = projection;
        this.density = density;
        this.logRunnableCallback = logRunnableCallback;

        this.allScreenshot = allScreenshot;

        // On a device without an H.264 encoder, init() leaves mediaCodecInfo and mediaFormat null,
        // and every later start attempt then fails.
        init();

    }

    private void init() {

        // 初始化编码器
        bufferInfo = new MediaCodec.BufferInfo();
        mediaCodecInfo = selectCodec(MIME_TYPE);

        // selectCodec() returns null when no encoder supports video/avc; the format is then never
        // built.
        if (mediaCodecInfo == null) {
            return;
        }

        mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRatio);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRatio);
        // COLOR_FormatSurface makes the encoder take its input from createInputSurface() instead
        // of from byte buffers.
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // A key frame interval of 1 requests a sync frame about once per second.
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        mediaFormat.setInteger(MediaFormat.KEY_CAPTURE_RATE, frameRatio);
        // When the screen does not change, the encoder repeats the last frame after one frame
        // period: for a frameRatio of 30 that is 1000000 / 30 = 33333 µs. A frameRatio of 0 throws
        // ArithmeticException here.
        mediaFormat.setInteger(MediaFormat.KEY_REPEAT_PREVIOUS_FRAME_AFTER, 1000000 / frameRatio);
    }

    /**
     * isExit is set before LOCK is taken. run() rechecks isExit while holding LOCK, so either it
     * sees the flag and skips the wait, or it is already waiting when notifyAll() runs.
     */
    void exit() {
        isExit = true;
        Log.d("video_recording", "screenshotThread exit");
        synchronized (LOCK) {
            try {
                LOCK.notifyAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Only sets the flag. run() keeps encoding, and encodeFrame() drops the output while paused
     * unless allScreenshot is true.
     */
    void pause() {
        isPause = true;
        onAddLog("screenshotThread pause");
        Log.d("video_recording", "screenshotThread pause");
    }

    /**
     * Clears isPause before notifying, so the woken run() goes straight into the main loop; later
     * calls, once the loop is running, only resume writing to the muxer.
     */
    void awake() {
        isPause = false;
        onAddLog("screenshotThread awake");
        Log.d("video_recording", "screenshotThread awake");
        synchronized (LOCK) {
            try {
                LOCK.notifyAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends errorCode_stacktrace_time to the callback with true as the second argument; onAddLog()
     * uses the same callback method with false for plain log lines.
     */
    private void onException(int errorCode, Exception e) {
        if (logRunnableCallback != null) {
            String msg = StringUtils.INSTANCE.stacktrace2String(e);
            String timeString = DateUtils.INSTANCE.timestamp2Date(System.currentTimeMillis());
            String exString = errorCode + "_" + msg + "_" + timeString;
            logRunnableCallback.onException(exString, true);
        }
    }

    /**
     * Prefixes the message with the formatted current time before handing it to the callback.
     */
    private void onAddLog(String msg) {
        if (logRunnableCallback != null) {
            String timeString = DateUtils.INSTANCE.timestamp2Date(System.currentTimeMillis());
            String log = timeString + "_" + msg;
            logRunnableCallback.onException(log, false);
        }
    }

    /**
     * The order matters: configure() must come before createInputSurface(), and the surface must
     * exist before prepareVirtualDisplay() points the mirror at it. isStart is set only after
     * every step has succeeded, so a throw at any step leaves it false and run() retries.
     */
    private void startMediaCodec() throws IOException {
        // If no encoder was found, mediaCodecInfo is null and this line throws
        // NullPointerException, which run() handles like any other failed start.
        mediaCodec = MediaCodec.createByCodecName(mediaCodecInfo.getName());
        mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        surface = mediaCodec.createInputSurface();
        mediaCodec.start();

        prepareVirtualDisplay();

        isStart = true;
        Log.d("video_recording", "screenshotThread: video codec start");
    }

    /**
     * Scans MediaCodecList in index order and returns the first encoder whose supported types
     * match mimeType, ignoring case, so the choice follows the platform's list order; it returns
     * null when nothing matches.
     */
    private MediaCodecInfo selectCodec(String mimeType) {

        int numCodes = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodes; i++) {
            MediaCodecInfo mediaCodecInfo = MediaCodecList.getCodecInfoAt(i);

            if (!mediaCodecInfo.isEncoder()) {
                continue;
            }

            String[] supportTypes = mediaCodecInfo.getSupportedTypes();
            for (String type : supportTypes) {
                if (type.equalsIgnoreCase(mimeType)) {
                    return mediaCodecInfo;
                }
            }
        }

        return null;
    }

    /**
     * AUTO_MIRROR shows the default display's contents on the surface at width x height, so frames
     * reach the encoder with no copying in this class.
     */
    private void prepareVirtualDisplay() {

        virtualDisplay = projection.createVirtualDisplay("screen_record", width, height, density,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, null, null);

    }

    /**
     * Handles any of the resources being null, because run() calls it before every start and again
     * after failed ones. The virtual display is released first so that it stops drawing into the
     * surface, the codec is released even when stop() throws, and the finally block always
     * releases the surface and clears isStart.
     */
    private void stopMediaCodec() {

        // 可能会出现空指针的情况，未进行初始化
        try {
            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }

            if (mediaCodec != null) {
                Log.d("video_recording", "screenshotThread: video codec stop");
                try {
                    mediaCodec.stop();
                } finally {
                    mediaCodec.release();
                    mediaCodec = null;
                }
            }
        } catch (Exception e) {
            Log.d("video_recording", "screenshotThread: video codec stop exception");
            onException(TpslException.SCREENSHOT_STOP_MEDIA_CODEC_EXCEPTION, e);

        } finally {
            if (surface != null) {
                surface.release();
                surface = null;
            }
            isStart = false;
        }
    }

    /**
     * Drains every output buffer that is currently ready. The loop keeps dequeuing while the
     * result is a buffer index and returns on the first negative code, such as
     * INFO_TRY_AGAIN_LATER after the 10 ms wait. A status code is therefore acted on only when it
     * is the first result of a call.
     */
    private void encodeFrame() {

        int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT);
        Log.d("video_recording", "screenshotThread: outpurBufferIndex = " + outputBufferIndex);

        do {
            // INFO_OUTPUT_BUFFERS_CHANGED needs no handling, because each buffer is fetched by
            // index with getOutputBuffer().
            if (outputBufferIndex != MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {

                if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat format = mediaCodec.getOutputFormat();
                    MediaMuxerRunnable muxerThread = mediaMuxerThread.get();

                    // The format goes to the muxer as track 0 only once. isAddVideo is never
                    // cleared in this class, so it stays set across codec restarts.
                    if (muxerThread != null && !isAddVideo) {
                        muxerThread.setMediaFormat(0, format);
                        isAddVideo = true;
                        Log.d("video_recording", "screenshotThread info output format changed");
                        onAddLog("screenshotThread setMediaFormat");
                    }
                } else if (outputBufferIndex >= 0) {

                    ByteBuffer outputByteBuffer = mediaCodec.getOutputBuffer(outputBufferIndex);

                    // Throwing lets run() report the error and restart the codec.
                    if (outputByteBuffer == null) {
                        Log.d("video_recording", "screenshotThread: video output buffer exception");
                        throw new RuntimeException();
                    }

                    // Codec config data is dropped by setting size to 0; the muxer receives that
                    // data through the output MediaFormat instead.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        Log.d("video_recording", "screenshotThread buffer flag codec config");
                        onAddLog("screenshotThread buffer flag codec config");

                        // 配置数据不写入
                        bufferInfo.size = 0;
                    }

                    if (bufferInfo.size != 0) {
                        // Replaces the encoder's timestamp with System.nanoTime() in microseconds,
                        // taken at the moment the buffer is drained.
                        bufferInfo.presentationTimeUs = System.nanoTime() / 1000;

                        MediaFormat format = mediaCodec.getOutputFormat();
                        MediaMuxerRunnable muxerThread = mediaMuxerThread.get();

                        // This is the second place the format is registered. If the format change
                        // arrived as a later dequeue result, the loop ended without handling it,
                        // so the first real data buffer registers the current output format
                        // instead.
                        if (muxerThread != null && !isAddVideo) {
                            muxerThread.setMediaFormat(0, format);
                            isAddVideo = true;
                            Log.d("video_recording", "screenshotThread info output format changed");

                            onAddLog("screenshotThread encodeFrame setMediaFormat");
                        }

                        // Restricts the buffer to the valid bytes [offset, offset + size) so that
                        // copyBuffer() copies only what bufferInfo describes.
                        outputByteBuffer.position(bufferInfo.offset);
                        outputByteBuffer.limit(bufferInfo.offset + bufferInfo.size);

                        // 录制整个屏幕时一直写入，否则只在未暂停时写入
                        if (muxerThread != null && (allScreenshot ||
                                (!allScreenshot && !isPause))) {

                            Log.d("video_recording", "screenshotThread: video add muxerData");

                            // The copy is needed because releaseOutputBuffer() below hands the
                            // codec buffer back to the encoder, while the muxer thread uses the
                            // data later.
                            ByteBuffer newBuffer = copyBuffer(outputByteBuffer);
                            // For the first ten buffers written (logCnt 0 through 9), the original
                            // and copied limits are sent through the error callback as
                            // SCREENSHOT_BUFFER_EXCEPTION.
                            if (logCnt < 10) {
                                String logMsg = "outputBuffer size = " + outputByteBuffer.limit() + " newBuffer size = " +
                                        newBuffer.limit();
                                onException(TpslException.SCREENSHOT_BUFFER_EXCEPTION, new Exception(logMsg));
                                logCnt ++;
                            }

                            muxerThread.addMuxerData(new MediaMuxerRunnable.MuxerData(
                                    0, newBuffer, bufferInfo));
                        }
                    }

                    // Every dequeued index is released, including config buffers and frames
                    // dropped while paused; otherwise the encoder runs out of output buffers.
                    mediaCodec.releaseOutputBuffer(outputBufferIndex, false);

                    // End of stream ends draining for this call only; run() keeps looping until
                    // exit() sets isExit.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        Log.d("video_recording", "screenshot end of stream");
                        onAddLog("screenshotThread buffer flag end of stream");
                        break;
                    }
                }
            }

            outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT);
        } while (outputBufferIndex >= 0);
    }

    /**
     * The wait happens at most once, before the loop. After that, pause() and awake() only decide
     * whether encodeFrame() writes its output.
     */
    @Override
    public void run() {

        // 不录制整个屏幕时，先等待awake()或exit()唤醒
        if (!allScreenshot && isPause) {
            synchronized (LOCK) {
                try {
                    // Rechecked under LOCK so that an awake() or exit() that ran after the outer
                    // check cannot leave the thread waiting with no further notify coming.
                    if (!allScreenshot && isPause && !isExit) {
                        LOCK.wait();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // main loop
        while (!isExit) {

            // A failed start releases whatever was created and is retried a second later.
            if (!isStart) {
                // Releases anything left from a previous session or a failed start before new
                // resources are created.
                stopMediaCodec();

                try {
                    startMediaCodec();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("video_recording", "screenshotThread: video codec start exception");
                    onException(TpslException.SCREENSHOT_START_MEDIA_CODEC_EXCEPTION, e);
                    isStart = false;
                    stopMediaCodec();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }
            } else {

                // encode frame
                try {
                    Log.d("video_recording", "screenshotThread: video encode frame");
                    encodeFrame();
                } catch (Exception e) {
                    Log.d("video_recording", "screenshotThread: video encode exception " + e.getMessage());
                    onException(TpslException.SCREENSHOT_ENCODE_EXCEPTION, e);
                    // Forces a full stop and restart, including a new virtual display, on the next
                    // loop pass.
                    isStart = false;
                }
            }
        }

        // Final release after exit; it also runs when no codec was ever started.
        stopMediaCodec();
    }

    /**
     * Builds a heap copy with the same capacity. The source's remaining bytes are placed at the
     * same position, and position, limit and byte order are restored, so the offset and size in
     * bufferInfo still describe the copy. Because put() reads from duplicate(), the codec buffer's
     * own position is left unchanged. Example: for offset 0 and size 4000 in a 65536-byte buffer,
     * the copy holds bytes 0..3999 with position 0 and limit 4000.
     */
    private ByteBuffer copyBuffer(ByteBuffer source) {
        ByteBuffer result = ByteBuffer.allocate(source.capacity());
        result.position(source.position());
        result.put(source.duplicate());
        result.position(source.position());
        result.limit(source.limit());
        result.order(source.order());

        return result;
    }
}
