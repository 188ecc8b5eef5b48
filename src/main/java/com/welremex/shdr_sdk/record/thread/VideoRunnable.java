/*
 * Encodes raw NV21 frames pushed through addData() into H.264 on a dedicated thread and passes
 * copies of the encoded output to the MediaMuxerRunnable as track 0. addData() is the producer
 * side of an unbounded LinkedBlockingQueue. run() starts the encoder, then takes one frame at a
 * time, converts it into the encoder's chosen YUV layout and drains whatever output is ready.
 * pause() stops frames from being queued and output from being written; awake() resumes both and
 * requests key frames until one buffer has been written. exit() queues a zero-length marker so
 * that a thread blocked in take() wakes up and ends. Encode failures are reported and the loop
 * moves on to the next frame, while failed starts are retried.
 */
package com.welremex.shdr_sdk.record.thread;

import android.graphics.ImageFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.welremex.shdr_sdk.exception.TpslException;
import com.welremex.shdr_sdk.record.model.VideoModel;
import com.welremex.shdr_sdk.utils.DateUtils;
import com.welremex.shdr_sdk.utils.StringUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class VideoRunnable implements Runnable {

    private MediaFormat mediaFormat;
    private MediaCodec mediaCodec;
    private MediaCodecInfo mediaCodecInfo;
    private MediaCodec.BufferInfo bufferInfo;
    /**
     * The encoder input layout chosen by selectColorFormat(). It is 0 when no listed format is
     * recognized, and mapFormat() then falls back to NV12 ordering.
     */
    private int colorFormat;
    /**
     * Conversion target reused for every frame; its size is fixed once in init().
     */
    private byte[] frameData;

    private int width;
    private int height;
    private int frameRatio;
    private int bitRatio;
    /**
     * Timeout in microseconds, as MediaCodec defines it, so input and output dequeues each block
     * for at most 10 ms.
     */
    private static final int TIMEOUT = 10000;
    private static final String MIME_TYPE = "video/avc";

    /**
     * Number of encoded buffers dropped at the start. frameCnt counts them and is never reset, so
     * only the first five outputs in the object's lifetime are dropped, not those after a pause or
     * a codec restart.
     */
    private static final int FRAME_DISCARD = 5;
    private int frameCnt = 0;

    /**
     * Cleared by stopMediaCodec(). While it is false, run() keeps trying to start the codec
     * instead of taking frames.
     */
    private volatile boolean isStart = false;

    // 作为一个线程安全阻塞队列的flag
    private static final byte[] EXIT_FLAG = new byte[0];
    // threadSafe list
    private BlockingQueue<byte[]> frameBytes;

    /**
     * Starts false, so frames are accepted as soon as addData() is called. It is checked when a
     * frame is queued and again before output is written.
     */
    private volatile boolean isPause = false;
    /**
     * Set by awake() and cleared by pause() or by the first buffer written after resuming. While
     * it is set, every non-key output buffer asks the encoder for a sync frame.
     */
    private volatile boolean firstAwakeFrame = false;

    /**
     * Set by exit() after the marker has been queued; it is checked only at the top of run()'s
     * loop.
     */
    private volatile boolean isExit = false;

    /**
     * Held weakly. Once the muxer has been collected, output is still drained and released but
     * discarded.
     */
    private WeakReference<MediaMuxerRunnable> mediaMuxerThread;

    // callback to log
    private LogRunnableCallback callback;

    // loop for log
    private int encodeCnt = 0;

    // 限制异常上报的次数
    private int exceptionCnt = 0;

    /**
     * The queue is created before init(), so addData() and exit() work as soon as the object
     * exists, even before run() starts.
     */
    public VideoRunnable(VideoModel model, WeakReference<MediaMuxerRunnable> mediaMuxerThread,
                         LogRunnableCallback callback) {

        this.mediaMuxerThread = mediaMuxerThread;
        frameBytes = new LinkedBlockingQueue<>();
        width = model.getWidth();
        height = model.getHeight();
        frameRatio = model.getFrameRatio();
        bitRatio = model.getBitRatio();
        this.callback = callback;

        // 初始化编码所需的参数
        init();
    }

    /**
     * NV21 uses 12 bits per pixel, so a 1280 x 720 frame needs 1280 * 720 * 12 / 8 = 1382400
     * bytes; this buffer is allocated even when no encoder is found.
     */
    private void init() {

        // NV21格式一帧的字节数
        frameData = new byte[width * height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8];

        bufferInfo = new MediaCodec.BufferInfo();
        mediaCodecInfo = selectCodec(MIME_TYPE);

        // Without an encoder, the format is not built and colorFormat stays 0; each later start
        // attempt then fails.
        if (mediaCodecInfo == null) {
            return;
        }

        colorFormat = selectColorFormat(mediaCodecInfo, MIME_TYPE);
        Log.d("video_recording", "video color format = " + colorFormat);

        mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRatio);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRatio);
        // Declares the byte-buffer layout that mapFormat() has to produce when it fills each input
        // buffer.
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

    }

    /**
     * Returns the first encoder in MediaCodecList order whose supported types match mimeType,
     * ignoring case, or null when none does.
     */
    private MediaCodecInfo selectCodec(String mimeType) {

        // 遍历所有的编解码器
        int numCodec = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodec; i++) {
            MediaCodecInfo mediaCodecInfo = MediaCodecList.getCodecInfoAt(i);

            // 跳过不是编码的编解码器
            if (!mediaCodecInfo.isEncoder()) {
                continue;
            }

            // 遍历所有的类型
            String[] types = mediaCodecInfo.getSupportedTypes();
            for (String type : types) {
                if (type.equalsIgnoreCase(mimeType)) {
                    return mediaCodecInfo;
                }
            }
        }

        return null;
    }

    /**
     * Returns the first format, in the codec's advertised order, that isRecognizedFormat()
     * accepts, logging each one it checks; returns 0 if none is accepted.
     */
    private int selectColorFormat(MediaCodecInfo mediaCodecInfo, String mimeType) {
        MediaCodecInfo.CodecCapabilities capabilities = mediaCodecInfo.getCapabilitiesForType(mimeType);

        for (int i = 0; i < capabilities.colorFormats.length; i++) {
            int colorFormat = capabilities.colorFormats[i];
            Log.d("video_recording", "colorFormats = " + colorFormat);
            if (isRecognizedFormat(colorFormat)) {
                return colorFormat;
            }
        }

        return 0;
    }

    /**
     * Called from the producer thread. While paused, the frame is dropped instead of queued. The
     * queue is unbounded, so frames pile up in memory if encoding falls behind. exceptionCnt
     * values 0 through 10 pass the check, which allows at most eleven reports.
     */
    public void addData(byte[] bytes) {
        try {
            if (frameBytes != null) {
                if (!isPause) {
                    frameBytes.offer(bytes);
                }
                Log.d("video_recording", "video add data");
            }
        } catch (Exception e) {
            Log.d("video_recording", "video add data exception");

            if (exceptionCnt <= 10) {
                onException(TpslException.BLOCKINGQUEUE_OFFER_DATA_EXCEPTION, e);
                exceptionCnt++;
            }
        }
    }

    /**
     * Sends errorCode_stacktrace_time to the callback with true as the second argument; onAddLog()
     * sends time_message with false.
     */
    private void onException(int errorCode, Exception e) {
        if (callback != null) {
            String msg = StringUtils.INSTANCE.stacktrace2String(e);
            String timeString = DateUtils.INSTANCE.timestamp2Date(System.currentTimeMillis());
            String exString = errorCode + "_" + msg + "_" + timeString;
            callback.onException(exString, true);
        }
    }

    private void onAddLog(String msg) {
        if (callback != null) {
            String timeString = DateUtils.INSTANCE.timestamp2Date(System.currentTimeMillis());
            String log = timeString + "_" + msg;
            callback.onException(log, false);
        }
    }

    /**
     * Accepts the five listed YUV 4:2:0 layouts. mapFormat() converts the four standard ones
     * explicitly and sends the TI variant down its default NV12 path.
     */
    private boolean isRecognizedFormat(int format) {
        switch (format) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                return true;
            default:
                return false;
        }
    }

    /**
     * isStart is set only after create, configure and start have all succeeded. If any of them
     * throws, run() reports the error and calls stopMediaCodec() to release a partly built codec.
     */
    private void startMediaCodec() throws IOException {
        mediaCodec = MediaCodec.createByCodecName(mediaCodecInfo.getName());
        mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mediaCodec.start();

        isStart = true;
        Log.d("video_recording", "video codec start");
        onAddLog("video codec start");
    }

    /**
     * release() runs even when stop() throws. The field is nulled so that later calls skip the
     * block, and isStart is always cleared so that run() attempts a new start.
     */
    private void stopMediaCodec() {

        try {
            if (mediaCodec != null) {
                try {
                    mediaCodec.stop();
                } finally {
                    mediaCodec.release();
                    mediaCodec = null;
                }
                Log.d("video_recording", "video codec stop");
                onAddLog("video codec stop");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("video_recording", "video codec stop exception");
            onException(TpslException.VIDEO_STOP_MEDIA_CODEC_EXCEPTION, e);

        } finally {
            isStart = false;
        }
    }

    void exit() {
        // 现在该线程因为BlockingQueue处在wait()状态
        // 必须往队列里面塞数据才能跳出wait()状态，暂停时也要放入
        frameBytes.offer(EXIT_FLAG);

        // isExit is set after the marker is queued. A thread blocked in take() receives the marker
        // and breaks out; a thread between frames sees isExit at the top of the loop and stops
        // without encoding the frames still queued.
        isExit = true;
        Log.d("video_recording", "video thread exit");

        onAddLog("videoThread exit");
    }

    /**
     * Clearing firstAwakeFrame stops key frame requests while nothing is being written.
     */
    void pause() {
        isPause = true;
        firstAwakeFrame = false;

        onAddLog("videoThread pause");
        Log.d("video_recording", "videoThread pause");
    }

    /**
     * With firstAwakeFrame set, encodeFrame() requests a key frame until the first buffer after
     * resuming is written, so the resumed part can be decoded starting from a sync frame.
     */
    void awake() {
        isPause = false;
        firstAwakeFrame = true;

        onAddLog("videoThread awake");
        Log.d("video_recording", "videoThread awake");
    }

    /**
     * PARAMETER_KEY_REQUEST_SYNC_FRAME needs API 19, hence the KITKAT check; on older devices,
     * resuming makes no key frame request.
     */
    private void postKeyFrame() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Log.d("video_recording", "videoThread postKeyFrame");
            Bundle bundle = new Bundle();
            bundle.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);

            if (mediaCodec != null) {
                mediaCodec.setParameters(bundle);
            }
        }
    }

    /**
     * Takes one input frame and drains all ready output. The frame is converted into frameData and
     * queued only if an input buffer frees up within 10 ms; otherwise it is dropped. Output is
     * then drained while dequeue returns buffer indexes, so encoded data can come out on a later
     * call than its input.
     */
    private void encodeFrame(byte[] data) {

        // An input longer than frameData makes the arraycopy inside the conversion throw, and
        // run() reports it as an encode error.
        mapFormat(data, frameData);

        int inputBufferIndex = mediaCodec.dequeueInputBuffer(TIMEOUT);

        if (inputBufferIndex >= 0) {
            ByteBuffer inputByteBuffer = mediaCodec.getInputBuffer(inputBufferIndex);

            if (inputByteBuffer == null) {
                throw new RuntimeException();
            }

            // clear() resets the position to 0, so the frame fills the buffer from its start.
            inputByteBuffer.clear();
            inputByteBuffer.put(frameData);
            // The input timestamp is the monotonic clock in microseconds; the output side later
            // overwrites timestamps with the time each buffer is drained.
            mediaCodec.queueInputBuffer(inputBufferIndex, 0, frameData.length,
                    (System.nanoTime()) / 1000, 0);
        }

        int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT);
        Log.d("video_recording", "start outputBufferIndex = " + outputBufferIndex);

        do {
            if (outputBufferIndex != MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {

                // There is no once-only guard here, so the format is passed to the muxer on every
                // format change.
                if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat format = mediaCodec.getOutputFormat();
                    MediaMuxerRunnable muxerThread = mediaMuxerThread.get();

                    if (muxerThread != null) {
                        Log.d("video_recording", "videoThread info output format changed");
                        onAddLog("videoThread setMediaFormat");
                        muxerThread.setMediaFormat(0, format);
                    }
                } else if (outputBufferIndex >= 0) {

                    ByteBuffer outputByteBuffer = mediaCodec.getOutputBuffer(outputBufferIndex);

                    if (outputByteBuffer == null) {
                        Log.d("video_recording", "video output buffer exception");
                        throw new RuntimeException();
                    }

                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        Log.d("video_recording", "videoThread buffer flag codec config");

                        onAddLog("videoThread buffer flag codec config");

                        // 配置数据不写入
                        bufferInfo.size = 0;
                    }

                    // 恢复录制后当前帧不是关键帧时，请求一个关键帧
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) == 0 &&
                            firstAwakeFrame) {
                        postKeyFrame();
                    }

                    if (bufferInfo.size != 0) {
                        bufferInfo.presentationTimeUs = System.nanoTime() / 1000;
                        // 保留编码器给出的flags，关键帧和结束标志不被覆盖

                        MediaFormat format = mediaCodec.getOutputFormat();
                        // setMediaFormat() is also called for every non-empty output buffer, with
                        // the codec's current output format.
                        MediaMuxerRunnable muxerThread = mediaMuxerThread.get();

                        if (muxerThread != null) {
                            muxerThread.setMediaFormat(0, format);
                        }

                        // Restricts the buffer to the valid bytes [offset, offset + size) so that
                        // copyBuffer() copies only that range.
                        outputByteBuffer.position(bufferInfo.offset);
                        outputByteBuffer.limit(bufferInfo.offset + bufferInfo.size);

                        // 开始录制时丢弃前几帧
                        if (muxerThread != null) {
                            // Example: outputs one to five raise frameCnt from 0 to 5 and are
                            // dropped; from the sixth output on, buffers are written unless
                            // paused. Outputs produced during a pause are encoded and released but
                            // not written.
                            if (frameCnt >= FRAME_DISCARD) {
                                if (!isPause) {
                                    Log.d("video_recording", "video add muxerData");

                                    // Copied because releaseOutputBuffer() below returns the codec
                                    // buffer to the encoder before the muxer thread uses the data.
                                    ByteBuffer newBuffer = copyBuffer(outputByteBuffer);
                                    muxerThread.addMuxerData(new MediaMuxerRunnable.MuxerData(
                                            0, newBuffer, bufferInfo));

                                    // 清除掉发送过一次帧的状态
                                    firstAwakeFrame = false;
                                }
                            } else {
                                frameCnt++;
                            }
                        }
                    }

                    // Every dequeued index is released, including config buffers and dropped or
                    // paused frames, so the encoder keeps having free output buffers.
                    mediaCodec.releaseOutputBuffer(outputBufferIndex, false);

                    // End of stream only ends draining for this call; the thread ends through
                    // exit().
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        Log.d("video_recording", "video end of stream");
                        onAddLog("videoThread buffer flag end of stream");

                        break;
                    }
                }
            }

            outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT);
        } while (outputBufferIndex >= 0);
    }

    /**
     * Builds a heap copy of the same capacity holding the bytes from position to limit at the same
     * offsets, with position, limit and byte order restored, so the bufferInfo offset and size
     * still apply. duplicate() keeps the codec buffer's own position unchanged.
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

    // 反过来转换
    private void NV21toNV12(byte[] nv21, byte[] nv12) {

        // Copies the whole frame, then swaps each V,U byte pair after the luma plane into U,V
        // order. For a 4 x 2 frame, size is 8 and bytes 8 to 11 go from V0 U0 V1 U1 to U0 V0 U1
        // V1. nv12 must be at least as long as nv21.
        int size = width * height;

        System.arraycopy(nv21, 0, nv12, 0, nv21.length);
        for (int i = size; i < nv12.length - 1; i += 2) {
            nv12[i] = nv21[i + 1];
            nv12[i + 1] = nv21[i];
        }
    }

    /**
     * Keeps the luma plane, then splits the interleaved V,U bytes into a full U plane followed by
     * a full V plane. For a 4 x 2 frame (size 8, 12 bytes, U = 2): i420[8] = nv21[9], i420[9] =
     * nv21[11], i420[10] = nv21[8], i420[11] = nv21[10].
     */
    private void NV21toI420(byte[] nv21, byte[] i420) {

        int size = width * height;

        System.arraycopy(nv21, 0, i420, 0, nv21.length);

        // u和v的大小都是1/4
        int U = (nv21.length - size) / 2;

        for (int i = size; i < size + U; i++) {
            i420[i] = nv21[((i - size) << 1) + size + 1];
        }

        for (int i = size + U; i < i420.length; i++) {
            i420[i] = nv21[((i - size - U) << 1) + size];
        }
    }

    /**
     * Semi-planar encoder layouts get NV12 byte order and planar layouts get I420. Any other
     * value, including 0 and the TI semi-planar format, falls back to NV12.
     */
    private void mapFormat(byte[] src, byte[] dst) {

        // 颜色需要转换
        if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
            NV21toNV12(src, dst);
        } else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar) {
            NV21toI420(src, dst);
        } else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar) {
            NV21toNV12(src, dst);
        } else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
            NV21toI420(src, dst);
        } else {
            NV21toNV12(src, dst);
        }
    }

    /**
     * A failed start is retried on the next pass without any delay. An exception from take(), such
     * as an interrupt, is reported and the loop continues.
     */
    @Override
    public void run() {

        while (!isExit) {

            if (!isStart) {

                stopMediaCodec();

                try {
                    startMediaCodec();
                } catch (Exception e) {
                    Log.d("video_recording", "video codec start exception");
                    onException(TpslException.VIDEO_START_MEDIA_CODEC_EXCEPTION, e);

                    isStart = false;
                    stopMediaCodec();
                }
            } else {

                // consumer
                byte[] data;
                try {
                    data = frameBytes.take();

                    // encodeCnt values 0 through 10 pass, so the first eleven frames taken are
                    // logged with their length.
                    if (encodeCnt <= 10) {
                        onAddLog("encode data: " + data.length);
                        encodeCnt ++;
                    }
                } catch (Exception e) {
                    Log.d("video_recording", "video encode exception " + e.getMessage());
                    onException(TpslException.VIDEO_ENCODE_EXCEPTION, e);
                    continue;
                }

                // Any zero-length array ends the loop, which is how EXIT_FLAG works; the codec is
                // then released below.
                if (data.length == 0) {
                    break;
                }

                // encode frame
                try {
                    Log.d("video_recording", "video encode frame");
                    encodeFrame(data);
                } catch (Exception e) {
                    Log.d("video_recording", "video encode exception " + e.getMessage());
                    // An encode failure is reported, but isStart stays true, so the same codec is
                    // used for the next frame.
                    onException(TpslException.VIDEO_ENCODE_EXCEPTION, e);
                }
            }

        }

        Log.d("video_recording", "video thread is dead");
        // Final release after the loop ends by exit flag or marker; it also runs when no codec was
        // ever started.
        stopMediaCodec();
    }
}
