/*
 * Captures the screen through a MediaProjection into a virtual display whose surface feeds an
 * H.264 hardware encoder, and hands the encoded frames to a weakly held MeetingMuxerRunnable. The
 * constructor reads size, frame rate and bit rate from a VideoModel and builds the encoder format.
 * run() then loops until exit() is called: it starts the encoder when isStart is false and drains
 * output buffers when it is true. A successful start is announced through the handler and
 * EventBus, and errors go to the LogRunnableCallback with a type code and a timestamp. The output
 * format is given to the muxer as track 0, at most once per instance.
 */
package com.welremex.shdr_sdk.rtc.record;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import com.elvishew.xlog.XLog;
import com.example.common.event.MessageVideoPrepared;
import com.welremex.shdr_sdk.exception.TpslException;
import com.welremex.shdr_sdk.record.model.VideoModel;
import com.welremex.shdr_sdk.record.thread.LogRunnableCallback;
import com.welremex.shdr_sdk.utils.DateUtils;
import com.welremex.shdr_sdk.utils.StringUtils;
import com.welremex.shdr_sdk.utils.MESSAGE;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

import org.greenrobot.eventbus.EventBus;

class MeetingScreenshotRunnable implements Runnable {
    private static final String MIME_TYPE = "video/avc";
    /**
     * Passed to dequeueOutputBuffer, which takes microseconds, so each wait lasts at most 10 ms.
     */
    private static final int TIMEOUT = 10 * 1000;

    /**
     * isExit is written by exit() from another thread and read by the run() loop; volatile makes
     * that write visible to the loop.
     */
    private volatile boolean isStart = false;
    private volatile boolean isExit = false;

    private int width;
    private int height;
    private int frameRatio;
    private int bitRatio;
    private MediaCodecInfo mediaCodecInfo;
    private MediaCodec mediaCodec;
    private MediaFormat mediaFormat;
    private MediaCodec.BufferInfo bufferInfo;

    private Surface surface;
    private MediaProjection projection;
    private VirtualDisplay virtualDisplay;
    private Handler handler;
    private int density;
    /**
     * Set once the muxer has received the output format, and never cleared afterwards, so
     * setMediaFormat is called at most once for the life of this object.
     */
    private boolean isAddVideo = false;

    private LogRunnableCallback callback;
    //音视频合成器
    private WeakReference<MeetingMuxerRunnable> mediaMuxerThread;

    public MeetingScreenshotRunnable(Handler handler, VideoModel videoModel, WeakReference<MeetingMuxerRunnable> mediaMuxerThread, int density, MediaProjection projection, LogRunnableCallback callback) {
        this.mediaMuxerThread = mediaMuxerThread;
        this.width = videoModel.getWidth();
        this.height = videoModel.getHeight();
        this.frameRatio = videoModel.getFrameRatio();
        this.bitRatio = videoModel.getBitRatio();
        this.projection = projection;
        this.density = density;
        this.handler = handler;
        this.callback = callback;
        // run() depends on the codec info and format built here. If no encoder is found,
        // startMediaCodec throws a NullPointerException, which run() catches and retries every
        // second.
        init();
    }

    //初始化录屏所需参数
    private void init() {
        this.bufferInfo = new MediaCodec.BufferInfo();
        mediaCodecInfo = selectCodec(MIME_TYPE);
        if (mediaCodecInfo == null){
            return;
        }
        mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRatio);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRatio);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // One key frame per second. The repeat interval is in microseconds: at 25 fps it is
        // 1000000 / 25 = 40000, so a still screen keeps producing frames every 40 ms; a frameRatio
        // of 0 throws ArithmeticException here.
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        mediaFormat.setInteger(MediaFormat.KEY_CAPTURE_RATE, frameRatio);
        mediaFormat.setInteger(MediaFormat.KEY_REPEAT_PREVIOUS_FRAME_AFTER, 1000000 / frameRatio);
    }

    void exit() {
        isExit = true;
        Log.d("video_recording", "screenshotThread exit");
    }

    //将异常回调给上层
    private void onException(int type, Exception e) {
        if (callback != null) {
            String exception = StringUtils.INSTANCE.stacktrace2String(e);
            // The message has the form type_stacktrace_time and is flagged true; onAddLog uses the
            // same callback with false.
            callback.onException(type + "_" + exception + "_" + DateUtils.INSTANCE.timestamp2Date(System.currentTimeMillis()), true);
        }
    }

    //将日志回调给上层
    private void onAddLog(String msg) {
        if (callback != null) {
            msg = DateUtils.INSTANCE.timestamp2Date(System.currentTimeMillis()) + "_" + msg;
            callback.onException(msg, false);
        }
    }

    //创建视频硬编码器
    private void startMediaCodec() throws IOException {
        // Order matters. The input surface can only be created after configure and before start.
        // The virtual display is built after start so that its frames reach a running encoder.
        // isStart is set only after every step succeeds, so any throw leaves it false for run() to
        // retry.
        mediaCodec = MediaCodec.createByCodecName(this.mediaCodecInfo.getName());
        mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        surface = mediaCodec.createInputSurface();
        mediaCodec.start();
        prepareVirtualDisplay();
        isStart = true;
        this.handler.sendEmptyMessage(MESSAGE.VIDEO_PREPARED);
        EventBus.getDefault().post(new MessageVideoPrepared());
        Log.d("video_recording", "screenshotThread: video codec start");
    }

    /**
     * Scans the codec list in order and returns the first encoder that lists the MIME type,
     * ignoring case, or null if none does.
     */
    private MediaCodecInfo selectCodec(String mimeType) {
        int num = MediaCodecList.getCodecCount();
        int i = 0;

        while(i < num) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.isEncoder()) {
                String[] types = codecInfo.getSupportedTypes();
                int j = 0;

                while(j < types.length) {
                    if (!types[j].equalsIgnoreCase(mimeType)) {
                        ++j;
                        continue;
                    }

                    return codecInfo;
                }
            }

            ++i;
        }

        return null;
    }

    private void prepareVirtualDisplay() {
        virtualDisplay = projection.createVirtualDisplay("screen_record", width, height, density, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, null, null);
    }

    /**
     * Releases the codec, the display and the surface in that order and nulls each one, so
     * repeated calls do nothing. A failing stop() is caught on its own so that release() still
     * runs, and finally always clears isStart.
     */
    private void stopMediaCodec() {
        try {
            if (mediaCodec != null) {
                Log.d("video_recording", "screenshotThread: video codec stop");
                try {
                    mediaCodec.stop();
                } catch (Exception e) {
                    Log.d("video_recording", "screenshotThread: video codec stop exception");
                    onException(TpslException.SCREENSHOT_STOP_MEDIA_CODEC_EXCEPTION, e);
                }
                mediaCodec.release();
                mediaCodec = null;
            }
            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }
            if (surface != null) {
                surface.release();
                surface = null;
            }
        } catch (Exception e) {
            Log.d("video_recording", "screenshotThread: video codec stop exception");
            onException(TpslException.SCREENSHOT_STOP_MEDIA_CODEC_EXCEPTION, e);
        } finally {
            isStart = false;
        }
    }

    //取出视频编码数据
    private void encodeFrame() {
        // The first index goes through the switch. Later indexes do so only while they are
        // non-negative, so an info code returned inside the loop ends this call without being
        // handled. For that reason the data branch below also hands the format to the muxer.
        int outputBufferIndex = this.mediaCodec.dequeueOutputBuffer(this.bufferInfo, TIMEOUT);
        do {
            switch (outputBufferIndex) {
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    MediaFormat newFormat = mediaCodec.getOutputFormat();
                    MeetingMuxerRunnable muxer = mediaMuxerThread.get();
                    if (muxer != null && !isAddVideo) {
                        muxer.setMediaFormat(0, newFormat);
                        XLog.e("MeetingScreenshotRunnable encodeFrame()");
                        isAddVideo = true;
                        Log.d("video_recording", "screenshotThread info output format changed");
                    }
                    break;

                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    break;
                default:
                    if (outputBufferIndex < 0) {
                        break;
                    }
                    ByteBuffer byteBuffer = mediaCodec.getOutputBuffer(outputBufferIndex);
                    if (byteBuffer == null) {
                        Log.d("video_recording", "screenshotThread: video output buffer exception");
                        throw new RuntimeException();
                    }
                    // Codec-config buffers are marked as empty, so they are released without being
                    // sent to the muxer.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        Log.d("video_recording", "screenshotThread buffer flag codec config");
                        bufferInfo.size = 0;
                    }

                    if (bufferInfo.size != 0) {
                        // Uses the monotonic clock in microseconds, not the encoder's timestamp;
                        // for example, 5000000000 ns becomes 5000000 µs.
                        bufferInfo.presentationTimeUs = System.nanoTime() / 1000;
                        newFormat = mediaCodec.getOutputFormat();
                        muxer = mediaMuxerThread.get();
                        if (muxer != null && !isAddVideo) {
                            muxer.setMediaFormat(0, newFormat);
                            XLog.e("MeetingScreenshotRunnable encodeFrame() in else");
                            isAddVideo = true;
                            Log.d("video_recording", "screenshotThread info output format changed");
                        }

                        // Narrows the buffer to the valid bytes so that the copy holds only this
                        // frame, taken before the buffer goes back to the codec below.
                        byteBuffer.position(bufferInfo.offset);
                        byteBuffer.limit(bufferInfo.offset + bufferInfo.size);
                        if (muxer != null) {
                            Log.d("video_recording", "screenshotThread: video add muxerData");
                            ByteBuffer cloneBuffer = this.copyBuffer(byteBuffer);
                            muxer.addMuxerData(new MeetingMuxerRunnable.MuxerData(0, cloneBuffer, bufferInfo));
                        }
                    }

                    // The buffer is returned whether or not it was forwarded; an end-of-stream
                    // flag ends the drain at once.
                    mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        Log.d("video_recording", "screenshot end of stream");
                        return;
                    }
            }

            outputBufferIndex = this.mediaCodec.dequeueOutputBuffer(this.bufferInfo, TIMEOUT);
        } while (outputBufferIndex >= 0);

    }

    @Override
    public void run() {
        while(!isExit) {
            // With isStart false, each pass releases leftovers and tries a new start. A failed
            // start is retried a second later.
            if (isStart) {
                try {
                    Log.d("video_recording", "screenshotThread: video encode frame");
                    encodeFrame();
                } catch (Exception e) {
                    // Clearing isStart makes the next pass release the codec and start a fresh
                    // one.
                    onException(TpslException.SCREENSHOT_ENCODE_EXCEPTION, e);
                    Log.d("video_recording", "screenshotThread: video encode exception " + e.getMessage());
                    isStart = false;
                }
            }else {
                stopMediaCodec();
                try {
                    startMediaCodec();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("video_recording", "screenshotThread: video codec start exception");
                    // Reported to the handler on every failed attempt, not just the first one.
                    handler.sendEmptyMessage(MESSAGE.VIDEO_EXCEPTION);
                    isStart = false;
                    onException(TpslException.SCREENSHOT_START_MEDIA_CODEC_EXCEPTION, e);
                    stopMediaCodec();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }
            }
        }

        // Runs once the loop ends, so the codec, display and surface are released even if exit()
        // arrives while encoding.
        stopMediaCodec();
    }

    private ByteBuffer copyBuffer(ByteBuffer src) {
        // Copies src from its position to its limit into dest at the same index, then gives dest
        // the same position, limit and byte order as src.
        ByteBuffer dest = ByteBuffer.allocate(src.capacity());
        // The destination position matches the source before put. For example, position 4 and
        // limit 100 copy bytes 4 to 99 into the same indexes of dest.
        dest.position(src.position());
        dest.put(src.duplicate());
        dest.position(src.position());
        dest.limit(src.limit());
        dest.order(src.order());
        return dest;
    }
}
