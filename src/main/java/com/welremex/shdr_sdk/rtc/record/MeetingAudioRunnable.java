/*
 * Encodes mono PCM byte arrays into AAC and hands the encoded frames to a muxer. Producers push
 * arrays into a blocking queue through addMixedAudioData. The run loop, on its own thread, starts
 * a MediaCodec encoder whenever none is running, then takes arrays one by one and encodes each
 * with a clock-based timestamp. encode fills an input buffer and drains the output, passing the
 * output format and each non-config frame to the weakly held muxer as track 1. exit sets a
 * volatile flag and enqueues an empty sentinel, so a blocked take wakes; the codec is then stopped
 * and released.
 */
package com.welremex.shdr_sdk.rtc.record;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Handler;
import android.util.Log;

import com.elvishew.xlog.XLog;
import com.welremex.shdr_sdk.exception.TpslException;
import com.welremex.shdr_sdk.record.thread.LogRunnableCallback;
import com.welremex.shdr_sdk.utils.DateUtils;
import com.welremex.shdr_sdk.utils.StringUtils;
import com.welremex.shdr_sdk.utils.MESSAGE;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

class MeetingAudioRunnable implements Runnable {
    /**
     * run compares queued arrays to this sentinel by identity, so only this instance stops the
     * loop; other empty arrays reach encode, which ignores zero-length data.
     */
    private static final byte[] EXIT = new byte[0];//退出标致

    private BlockingQueue<byte[]> mixedAudioQueue = new LinkedBlockingQueue<>();//混音数据
    private WeakReference<MeetingMuxerRunnable> mediaMuxerThread;//混合器
    private MediaCodec mediaCodec;//音频编码器

    private static final String MIME_TYPE = "audio/mp4a-latm";//音频mime mp4a-latm
    private static final int SAMPLE_RATE = 48000;//采样率
    /**
     * 48000 * 16 = 768000 bits per second.
     */
    private static final int BIT_RATE = 48000 * 16;//比特率
    private static final int CHANNEL_COUNT = 1;//声道
    /**
     * Passed to dequeueInputBuffer and dequeueOutputBuffer, which take microseconds, so each wait
     * lasts at most 10 ms.
     */
    private static final int TIME_OUT = 10000;//超时

    private MediaCodecInfo codecInfo;//编码格式信息
    private MediaFormat mediaFormat;//编码格式
    private MediaCodec.BufferInfo bufferInfo;//byte info
    /**
     * Holds the last timestamp given to the muxer; getPTSUs clamps new timestamps to it so they
     * never go backwards.
     */
    private long preOutputPTSUs = 0;//前一个pts微妙

    private LogRunnableCallback callback;
    private Handler handler;

    /**
     * Builds "what_stacktrace_date" and reports it with flag true; onAddLog sends "date_message"
     * through the same callback with flag false.
     */
    private void onException(int what, Exception e) {
        if (callback != null) {
            String stackTrace = StringUtils.INSTANCE.stacktrace2String(e);
            callback.onException(what + "_" + stackTrace + "_" + DateUtils.INSTANCE.timestamp2Date(System.currentTimeMillis()), true);
        }
    }

    private void onAddLog(String log) {
        if (callback != null) {
            String value = DateUtils.INSTANCE.timestamp2Date(System.currentTimeMillis()) + "_" + log;
            callback.onException(value, false);
        }
    }

    //退出
    private volatile boolean isExit = false;
    //是否开启
    private volatile boolean isStart = false;

    /**
     * init runs here, so the format is built before run first starts the codec; if no encoder
     * supports the MIME type, mediaFormat stays null.
     */
    public MeetingAudioRunnable(Handler handler, WeakReference<MeetingMuxerRunnable> mediaMuxerThread, LogRunnableCallback callback) {
        this.mediaMuxerThread = mediaMuxerThread;
        bufferInfo = new MediaCodec.BufferInfo();
        this.callback = callback;
        this.handler = handler;
        init();
    }

    //加入混音数据
    public void addMixedAudioData(byte[] data) {
        // Null is dropped; offer on this unbounded LinkedBlockingQueue does not block the
        // producer.
        if (data == null) return;
        try {
            mixedAudioQueue.offer(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        codecInfo = selectAudioCodec(MIME_TYPE);// mime:audio/mp4a-latm
        if (codecInfo == null) {
            return;
        }
        mediaFormat = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, CHANNEL_COUNT);
        mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, CHANNEL_COUNT);
        //AAC格式的采样率
        mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, SAMPLE_RATE);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        //AAC Profile
        mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, getProfile());
    }

    //选择合适的编码器
    private MediaCodecInfo selectAudioCodec(String mimeType) {
        //解析配置文件,读取多媒体配置文件不同平台，不同格式，会把不同的编码规则写入可配置文件
        int numCodec = MediaCodecList.getCodecCount();
        // Returns the first encoder, in MediaCodecList order, that lists the MIME type
        // (case-insensitive), or null when none does.
        for (int i = 0; i < numCodec; i++) {
            //称作媒体编码类型
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.isEncoder()) {
                String[] types = codecInfo.getSupportedTypes();
                for (int j = 0; j < types.length; j++) {
                    if (types[j].equalsIgnoreCase(mimeType)) {
                        return codecInfo;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Does nothing if a codec already exists; isStart becomes true only after start returns, so a
     * throw leaves it false for run to retry.
     */
    private void startMediaCodec() throws IOException {
        if (mediaCodec != null) {
            return;
        }
        //获取编码器实例
        mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        //配置为编码内容
        mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        //启动
        mediaCodec.start();
        onAddLog("audio codec start");
        Log.d("video_recording", "audio codec start");
        isStart = true;
    }

    private void stopMediaCodec() {
        try {
            if (mediaCodec != null) {
                // The field is cleared before stopping, and release sits in a finally block, so
                // the codec is released even if stop throws.
                MediaCodec codec = mediaCodec;
                mediaCodec = null;
                try {
                    codec.stop();
                } finally {
                    codec.release();
                }
                onAddLog("audio media codec stop");
                Log.d("video_recording", "audio media codec stop");
            }
        } catch (Exception e) {
            onException(TpslException.AUDIO_STOP_MEDIA_CODEC_EXCEPTION, e);
            Log.d("video_recording", "audio stop media codec exception");
        } finally {
            // Always resets isStart, so the next run iteration tries to start a new codec.
            isStart = false;
        }
    }

    //退出
    public void exit() {
        // The flag is set before the sentinel is queued, so encode already skips any array still
        // waiting ahead of it.
        isExit = true;
        addMixedAudioData(EXIT);
        onAddLog("audio thread exit");
        Log.d("video_recording", "audio thread exit");
    }

    private void encode(byte[] data, long presentationTimeUs) {
        if (isExit || data == null || data.length == 0) {
            return;
        }
        //获取输入对象
        int inputBufferId = mediaCodec.dequeueInputBuffer(TIME_OUT);
        // A negative id means no input buffer freed up within 10 ms; this array is then lost, but
        // the output is still drained.
        if (inputBufferId >= 0) {
            //后续步骤用来填充音频的byte数据需要输入的byte
            ByteBuffer byteBuffer = mediaCodec.getInputBuffer(inputBufferId);
            if (byteBuffer == null) {
                // Thrown back to run, which reports it as an encode exception and moves on to the
                // next array.
                throw new RuntimeException();
            }
            byteBuffer.clear();
            //添加数据
            byteBuffer.put(data);
            //设置数据长度
            byteBuffer.limit(data.length);
            //想编码器送数据
            mediaCodec.queueInputBuffer(inputBufferId, 0, data.length, presentationTimeUs, 0);
        }

        // If the muxer has been collected, the input stays queued in the codec but no output is
        // drained on this call.
        MeetingMuxerRunnable muxerRunnable = mediaMuxerThread.get();
        if (muxerRunnable == null) return;
        int outputBufferId = mediaCodec.dequeueOutputBuffer(bufferInfo, TIME_OUT);
        // The first dequeue result is handled even if negative; the drain then continues while
        // real output buffers or a format change come back.
        do {
            //后续步骤用来根据byte info输出混合器需要的byte
            if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                Log.d("video_recording", "audio info output format changed");
                //当添加下mediaFormat到混合器之后，混合器就知道了Media的信息，就可以开启混合器去混合音视频了
                muxerRunnable.setMediaFormat(1, mediaCodec.getOutputFormat());
                XLog.e("MeetingAudioRunnable encode()");
            } else if (outputBufferId >= 0) {
                //真正编码之后的数据
                ByteBuffer outputBuffer = mediaCodec.getOutputBuffer(outputBufferId);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    Log.d("video_recording", "audio buffer flag codec config");
                    //编码配置数据不写入混合器
                    bufferInfo.size = 0;
                }
                /**
                 * info.flags == BUFFER_FLAG_CODEC_CONFIG
                 * 当size = 0
                 * 只包含CODECCONFIG信息，不需要add到混合器中
                 */
                if (bufferInfo.size != 0) {
                    //这里注意：我们即将写入添加下混合器的是编码后的byte，不是sourceBuffer.put(data)添加到编码器的pcm byte
                    //需要重新赋值bufferInfo的信息
                    bufferInfo.presentationTimeUs = getPTSUs();
                    // The codec's own timestamp is replaced by the clamped clock just set above:
                    // if the clock reads 1,000,000 µs but the last frame had 1,000,050, this frame
                    // also gets 1,000,050.
                    Log.d("video_recording", "audio add muxerData");
                    //添加到混合器
                    muxerRunnable.addMuxerData(new MeetingMuxerRunnable.MuxerData(1, outputBuffer, bufferInfo));
                    preOutputPTSUs = bufferInfo.presentationTimeUs;
                }
                // Every dequeued output index is released, config buffers included, so the codec
                // can reuse it.
                mediaCodec.releaseOutputBuffer(outputBufferId, false);
            }
            // The loop ends on INFO_TRY_AGAIN_LATER or any other negative code apart from a format
            // change.
            outputBufferId = mediaCodec.dequeueOutputBuffer(bufferInfo, TIME_OUT);
        } while (outputBufferId >= 0 || outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED);
    }

    /**
     * 获取下一个编码时间戳
     * 系统纳秒/1000，转换成微妙
     * 如果小于前一帧的pts，则使用前一帧的pts，保证时间戳不回退
     */
    private long getPTSUs() {
        long result = System.nanoTime() / 1000;
        // Example: a clock of 5,000 µs after a previous pts of 5,200 returns 5,200, so equal
        // timestamps are possible but never decreasing ones.
        if (result < preOutputPTSUs) {
            result = preOutputPTSUs;
        }
        return result;
    }

    //麦克数据  和  背景音效数据 混合  （双声道）
    private void mixMicAndMedia(byte[] dataMic, byte[] dataMedia, byte[] mixtureData) {
        // Works on byte pairs and skips a trailing odd mic byte; media is read at 2*i and 2*i+1
        // (i=2 reads media[4] and media[5]), so dataMedia must be at least twice dataMic's length
        // and mixtureData at least dataMic's length.
        for (int i = 0; i < dataMic.length - 1; i += 2) {
            byte bm1 = dataMic[i];
            byte bm2 = dataMic[i + 1];
            byte bv1 = dataMedia[2 * i];//因为背景音乐双声道，取左取右都行，丢弃一半的数据（偶数位）
            byte bv2 = dataMedia[2 * i + 1];//因为背景音乐双声道，取左取右都行，丢弃一半的数据（基数位）
            byte r1 = sumMix(bm1, bv1);
            byte r2 = sumMix(bm2, bv2);
            mixtureData[i] = r1;
            mixtureData[i + 1] = r2;
        }
    }

    //麦克数据  和  背景音效数据 混合  （单声道）
    private void mixMicAndMediaSingleChannel(byte[] dataMic, byte[] dataMedia, byte[] mixtureData) {
        // The same as the stereo mixer, but media is read at the same index, so all three arrays
        // need at least dataMic's length.
        for (int i = 0; i < dataMic.length - 1; i += 2) {
            byte bm1 = dataMic[i];
            byte bm2 = dataMic[i + 1];
            byte bv1 = dataMedia[i];
            byte bv2 = dataMedia[i + 1];
            byte r1 = sumMix(bm1, bv1);
            byte r2 = sumMix(bm2, bv2);
            mixtureData[i] = r1;
            mixtureData[i + 1] = r2;
        }
    }

    @Override
    public void run() {
        while (!isExit) {
            //重新开启编码器
            if (!isStart) {
                // Any leftover codec is released before a new one is created; after a failure,
                // VIDEO_EXCEPTION is posted and the loop tries again on the next pass until it
                // succeeds or isExit is set.
                stopMediaCodec();
                try {
                    startMediaCodec();
                } catch (Exception e) {
                    isStart = false;
                    handler.sendEmptyMessage(MESSAGE.VIDEO_EXCEPTION);
                    onException(TpslException.AUDIO_START_MEDIA_CODEC_EXCEPTION, e);
                    Log.d("video_recording", "audio start codec exception");
                }
                continue;
            }
            try {
                Log.d("video_recording", "mixedAudioQueue" + mixedAudioQueue.size());
                // Blocks until data or the EXIT sentinel arrives.
                byte[] data = mixedAudioQueue.take();
                if (data != EXIT) {
                    encode(data, getPTSUs());
                } else {
                    //接收到停止命令
                    break;
                }
            } catch (Exception e) {
                // Encode failures are reported and the loop goes on with the next array without
                // restarting the codec.
                onException(TpslException.AUDIO_ENCODE_EXCEPTION, e);
                e.printStackTrace();
            }
        }
        // Reached after the sentinel or once isExit is seen, so the codec is released either way.
        stopMediaCodec();
    }

    private byte sumMix(byte b1, byte b2) {
        // Each byte is arithmetically halved before adding, so the sum stays in byte range: 100
        // and 60 give 50 + 30 = 80, and -128 and -128 give -64 + -64 = -128.
        return (byte) ((b1 >> 1) + (b2 >> 1));
    }

    private int getProfile() {
        // AAC Low Complexity profile, written into KEY_AAC_PROFILE by init.
        return MediaCodecInfo.CodecProfileLevel.AACObjectLC;
    }

}
