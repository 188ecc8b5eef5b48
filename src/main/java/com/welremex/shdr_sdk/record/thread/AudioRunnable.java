/*
 * Captures 16 kHz mono 16-bit PCM from the microphone and encodes it to AAC (audio/mp4a-latm) as
 * track 1 of a MediaMuxerRunnable, which is reached through a weak reference. Before encoding,
 * each chunk can be amplified and can be sent as JSON over WSManager for speech recognition. run()
 * loops until exit(): whenever isStart is false it tears down and rebuilds the AudioRecord and
 * MediaCodec; otherwise it reads a chunk and hands it to encode, which feeds the codec and drains
 * its ready output into the muxer. Other threads change behaviour only through the volatile flags
 * set by startRecognition, stopRecognition, setAmplify and exit. Errors and progress go to the
 * LogRunnableCallback as timestamped strings.
 */
package com.welremex.shdr_sdk.record.thread;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.util.Log;

import com.google.gson.Gson;
import com.welremex.shdr_sdk.exception.TpslException;
import com.welremex.shdr_sdk.service.WSManager;
import com.welremex.shdr_sdk.service.model.SpeechRecogContent;
import com.welremex.shdr_sdk.service.model.SpeechRecogData;
import com.welremex.shdr_sdk.utils.DateUtils;
import com.welremex.shdr_sdk.utils.StringUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * 录制音频线程
 */
public class AudioRunnable implements Runnable {

    private static final String MIME_TYPE = "audio/mp4a-latm";
    /**
     * Used as a byte count, not a sample count: each read asks for 1024 bytes, which is 512 16-bit
     * mono samples, and the direct buffer in run() has this capacity.
     */
    private static final int SAMPLES_PER_FRAME = 1024;
    private static final int SAMPLE_RATE = 16000;
    private static final int BIT_RATE = 256000;
    private static final int FRAMES_PER_BUFFER = 25;
    private static final int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
    /**
     * In microseconds, as dequeueInputBuffer and dequeueOutputBuffer expect, so each wait lasts up
     * to 10 ms.
     */
    private static final int TIME_OUT = 10000;
    /**
     * Presentation time last handed to the muxer; getPTSUs never returns less than this, so audio
     * timestamps never go backwards.
     */
    private long preOutputPTSUs = 0;
    /**
     * These flags are written by other threads and read by the run() loop on each pass; volatile
     * makes the writes visible without locking.
     */
    private volatile boolean isExit = false;
    private volatile boolean isStart = false;
    private volatile boolean amplify = false;
    private volatile boolean startRecognition = false;
    private volatile boolean isLast = false;

    private MediaCodecInfo codecInfo;
    private MediaCodec mediaCodec;
    private MediaFormat mediaFormat;
    private MediaCodec.BufferInfo bufferInfo;
    /**
     * A weak reference, so this runnable does not keep the muxer alive; encode stops draining once
     * the reference has been cleared.
     */
    private WeakReference<MediaMuxerRunnable> mediaMuxerThread;
    private LogRunnableCallback callback;
    private AudioRecord audioRecord;

    public AudioRunnable(WeakReference<MediaMuxerRunnable> mediaMuxerThread, LogRunnableCallback callback) {
        this.mediaMuxerThread = mediaMuxerThread;
        this.callback = callback;
        // This one BufferInfo is reused by every dequeueOutputBuffer call in encode.
        bufferInfo = new MediaCodec.BufferInfo();
        init();
    }

    /**
     * From now on, each chunk read in run() is also sent for recognition, tagged with isLast; a
     * null argument throws NullPointerException on unboxing.
     */
    public void startRecognition(Boolean isLast) {
        startRecognition = true;
        this.isLast = isLast;
    }

    public void stopRecognition() {
        startRecognition = false;
        this.isLast = false;
    }

    public void setAmplify(boolean amplify) {
        this.amplify = amplify;
    }

    /**
     * Reports an error to the callback as code_stacktrace_time with the flag true; without a
     * callback nothing happens.
     */
    private void onException(int code, Exception e) {
        if (callback != null) {
            String desc = StringUtils.INSTANCE.stacktrace2String(e);
            callback.onException(code + "_"+desc+"_"+DateUtils.INSTANCE.timestamp2Date(System.currentTimeMillis()), true);
        }
    }

    /**
     * 添加常规log
     */
    private void onAddLog(String log) {
        // Plain progress lines use the same onException callback, prefixed with the time and
        // flagged false to set them apart from errors.
        if (callback != null) {
            log = DateUtils.INSTANCE.timestamp2Date(System.currentTimeMillis()) + "_" + log;
            callback.onException(log, false);
        }
    }

    /**
     * 初始化代码
     */
    private void init() {
        // If no encoder lists this MIME type, codecInfo and mediaFormat stay null.
        if ((codecInfo = selectAudioCodec(MIME_TYPE)) == null) {
            // Unable to find an appropriate codec for this format
            return;
        }
        mediaFormat = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
        mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, SAMPLE_RATE);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
    }

    /**
     * 设备是否有合适的可以用的编码器
     */
    private MediaCodecInfo selectAudioCodec(String mimeType) {
        // Returns the first encoder, in MediaCodecList order, whose supported types match the MIME
        // type ignoring case, or null if none does.
        int count = MediaCodecList.getCodecCount();
        for (int i = 0; i < count; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.isEncoder()) {
                String[] supportedTypes = codecInfo.getSupportedTypes();
                for (int j = 0; j < supportedTypes.length; ++j) {
                    if (supportedTypes[j].equalsIgnoreCase(mimeType)) {
                        return codecInfo;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 启动编解码器
     */
    private void startMediaCodec() throws IOException {
        // run() always calls stopMediaCodec first, which nulls mediaCodec, so on that path a fresh
        // codec is always built.
        if (mediaCodec != null) {
            return;
        }
        mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mediaCodec.start();
        onAddLog("audio codec start");
        Log.d("video_recording", "audio codec start");
        // isStart becomes true only after both the codec and the recorder have started; an
        // exception before this line leaves it false, and run() retries on its next pass.
        prepareAudioRecord();
        isStart = true;
    }

    /**
     * 开启音频采集并读取
     */
    private void prepareAudioRecord() {
        // Any earlier recorder is stopped and released first, so at most one AudioRecord is kept.
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
        int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // The default is 1024 × 25 = 25600 bytes; if the platform minimum is larger, it is rounded
        // up to whole 1024-byte blocks and doubled, e.g. a minimum of 30000 gives (29 + 1) × 1024
        // × 2 = 61440.
        int bufferSize = SAMPLES_PER_FRAME * FRAMES_PER_BUFFER;
        if (bufferSize < minBufferSize)
            bufferSize = (minBufferSize / SAMPLES_PER_FRAME + 1) * SAMPLES_PER_FRAME * 2;

        audioRecord = new AudioRecord(AUDIO_SOURCE, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);


        audioRecord.startRecording();
        Log.d("video_recording", "audio record start");
        onAddLog("audio record start");
    }

    /**
     * 关闭音频采集并读取、关闭编解码器
     */
    private void stopMediaCodec() {
        // The recorder is stopped before the codec, with a 100 ms pause between them; an exception
        // midway is reported, and the finally block releases whatever is left and clears isStart
        // so that run() rebuilds both.
        try {
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
                Log.d("video_recording", "audio record stop");
                onAddLog("audio record stop");
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.d("video_recording", "audio record exception");
            }
            if (mediaCodec != null) {
                mediaCodec.stop();
                mediaCodec.release();
                mediaCodec = null;
                Log.d("video_recording", "audio media codec stop");
                onAddLog("audio media codec stop");
            }
        } catch (Exception e) {
            Log.d("video_recording", "audio stop media codec exception");
            onException(TpslException.AUDIO_STOP_MEDIA_CODEC_EXCEPTION, e);
        } finally {
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
            if (mediaCodec != null) {
                mediaCodec.release();
                mediaCodec = null;
            }
            isStart = false;
        }
    }

    /**
     * This only sets the flag: encode then returns at once, and run() leaves its loop on its next
     * check and releases codec and recorder on its own thread.
     */
    public void exit() {
        isExit = true;
        Log.d("video_recording", "audio thread exit");
        onAddLog("audio thread exit");
    }


    /**
     * 编码方法
     */
    private void encode(ByteBuffer buffer, int length, long presentationTimeUs) {
        // Once exit() has been called, no further input is queued and no output is drained.
        if (isExit) return;
        // If no input buffer frees up within TIME_OUT, this chunk is dropped and only the output
        // is drained.
        final int inputBufferIndex = mediaCodec.dequeueInputBuffer(TIME_OUT);
        if (inputBufferIndex >= 0) {
            final ByteBuffer inputBuffer = mediaCodec.getInputBuffer(inputBufferIndex);
            if (inputBuffer == null) {
                throw new RuntimeException();
            }
            inputBuffer.clear();
            // Copies the buffer's remaining bytes, i.e. from position 0 up to the limit, which
            // run() has set to length.
            inputBuffer.put(buffer);
            // A non-positive length queues an empty end-of-stream buffer instead of data.
            if (length <= 0) {
                mediaCodec.queueInputBuffer(inputBufferIndex, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                mediaCodec.queueInputBuffer(inputBufferIndex, 0, length, presentationTimeUs, 0);
            }
        }
        MediaMuxerRunnable muxer = mediaMuxerThread.get();
        if (muxer == null) return;
        int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, TIME_OUT);
        Log.d("video_recording", "audio start outputBufferIndex = " + outputBufferIndex);
        do {
            // A format change hands the codec's current output format to the muxer for track 1.
            if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                onAddLog("audio setMediaFormat");
                Log.d("video_recording", "audio info output format changed");
                muxer.setMediaFormat(1, mediaCodec.getOutputFormat());
            } else if (outputBufferIndex >= 0) {
                ByteBuffer outputBuffer = mediaCodec.getOutputBuffer(outputBufferIndex);
                // Codec-config buffers get size 0, so they are released without being added to the
                // muxer.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    Log.d("video_recording", "audio buffer flag codec config");
                    bufferInfo.size = 0;
                }
                if (bufferInfo.size != 0) {
                    // The codec's timestamp is replaced with a clock-based one, and preOutputPTSUs
                    // is updated so the next timestamp cannot be lower.
                    bufferInfo.presentationTimeUs = getPTSUs();
                    Log.d("video_recording", "audio add muxerData");
                    muxer.addMuxerData(new MediaMuxerRunnable.MuxerData(1, outputBuffer, bufferInfo));
                    preOutputPTSUs = bufferInfo.presentationTimeUs;
                }
                mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
            }
            // Drains until the codec reports a negative index other than a format change, such as
            // no output ready within TIME_OUT.
            outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, TIME_OUT);
        } while (outputBufferIndex >= 0 || outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED);
    }


    /**
     * 获取下一个encoding presentationTimeUs
     */
    private long getPTSUs() {
        // Monotonic time in microseconds, raised to the last written value if lower; e.g. with
        // preOutputPTSUs = 5000000 and a reading of 4999990, it returns 5000000.
        long result = System.nanoTime() / 1000L;
        if (result < preOutputPTSUs) result = preOutputPTSUs;
        return result;
    }

    @Override
    public void run() {
        // A direct buffer of 1024 bytes, reused for every read.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(SAMPLES_PER_FRAME);
        while (!isExit) {
            // isStart is false at first and after every stopMediaCodec, so the codec and recorder
            // are rebuilt then; on failure the exception is reported and the loop tries again at
            // once.
            if (!isStart) {
                stopMediaCodec();
                try {
                    startMediaCodec();
                } catch (Exception e) {
                    isStart = false;
                    Log.d("video_recording", "audio start codec exception");
                    onException(TpslException.AUDIO_START_MEDIA_CODEC_EXCEPTION, e);
                }
                continue;
            }

            if (audioRecord != null) {
                byteBuffer.clear();
                // Reads up to 1024 bytes starting at index 0; AudioRecord does not move the
                // buffer's position, so the later steps also work from index 0.
                int bytes = audioRecord.read(byteBuffer, SAMPLES_PER_FRAME);

                if (bytes > 0) {
                    if(amplify){
                        // Amplification reads the whole capacity, not just the bytes read,
                        // rewrites the buffer through PCMAmplify and rewinds to 0.
                        byte [] tmp = new byte[byteBuffer.limit()-byteBuffer.position()];
                        byteBuffer.get(tmp);
                        PCMAmplify(tmp, byteBuffer);
                        byteBuffer.position(0);
                    }

                    if(startRecognition){
                        // Sends exactly the bytes read: they are converted by decode2Base64,
                        // wrapped with isLast into SpeechRecogData(2, content), serialized by Gson
                        // and sent through WSManager.
                        byte [] tmp = new byte[bytes];
                        byteBuffer.get(tmp);
                        String data = StringUtils.INSTANCE.decode2Base64(tmp);
                        SpeechRecogContent content = new SpeechRecogContent(data, isLast);
                        SpeechRecogData speechRecogData = new SpeechRecogData(2, content);
                        String str = new Gson().toJson(speechRecogData);
                        WSManager.Companion.getInstance().send(str);
                    }

                    // Resets the window no matter where amplify or recognition left the position:
                    // position(bytes) followed by flip gives position 0 and limit bytes, e.g. 1024
                    // read bytes become [0, 1024).
                    byteBuffer.position(bytes);
                    byteBuffer.flip();
                    // An encode failure is reported as AUDIO_ENCODE_EXCEPTION, and the loop keeps
                    // reading.
                    try {
                        Log.d("video_recording", "audio encode frame");
                        encode(byteBuffer, bytes, getPTSUs());
                    } catch (Exception ex) {
                        Log.d("video_recording", "audio encode exception");
                        onException(TpslException.AUDIO_ENCODE_EXCEPTION, ex);
                    }
                } else if (bytes < 0) {
                    if (callback != null) callback.onException("audioThread read buffer error: " + bytes, true);
                }
            }
        }
        // After exit(), the codec and recorder are stopped and released on this thread.
        stopMediaCodec();
    }

    /**
     * PCM音频放大算法（16位样本放大8倍）
     *
     * @param data         原始音频数据（PCM格式）
     * @param outputBuffer 音频输出ByteBuffer
     */
    private void PCMAmplify(byte[] data, ByteBuffer outputBuffer) {
        // Each little-endian 16-bit sample is multiplied by 8 and clamped; e.g. 1000 becomes 8000
        // (bytes 0x40, 0x1F), while 5000 gives 40000 and is clamped to 32767.
        float k = 8f;
        short temp;
        byte[] dst = new byte[data.length];
        int dsti;
        // Steps two bytes at a time; with an odd length, the last byte of dst stays 0.
        for (int i = 0; i < data.length - 1; i += 2) {
            // The low byte is masked to unsigned and the high byte stays signed, so the shift
            // sign-extends and yields the sample in -32768..32767.
            int data2 = (data[i] & 0x00ff) | (data[i + 1] << 8);
            float data3 = data2 * k;
            if (data3 >= Short.MAX_VALUE) {
                // Writes 32767 as the little-endian bytes 0xFF, 0x7F.
                dst[i] = -1;
                dst[i + 1] = 127;
            } else if (data3 <= Short.MIN_VALUE) {
                // Writes -32768 as 0x00, 0x80.
                dst[i] = 0;
                dst[i + 1] = -128;
                continue;
            } else {
                // Adds 0.5 and then truncates toward zero, e.g. 8000.0 gives 8000, and -8000.0
                // gives -7999.5 and then -7999.
                dsti = (int) (data3 + 0.5F);
                temp = (short) dsti;
                dst[i] = (byte) (temp & 0xff);
                dst[i + 1] = (byte) ((temp >> 8) & 0xff);
            }
        }

        // Overwrites the buffer from index 0 with the amplified bytes, leaving the position at
        // dst.length.
        outputBuffer.clear();
        outputBuffer.put(dst);
    }

}
