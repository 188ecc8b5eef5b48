// Stand-in for Tencent TRTC (a native real-time video engine; no network, camera or microphone here): checks the room parameters, reports entering and leaving on the main looper, and lets remote users come and go only through addRemoteUser/removeRemoteUser.
// Local audio is the microphone, read from the platform's AudioRecord at 48 kHz mono in 20 ms frames and handed to the
// audio-frame listener converted to the formats set; remote users send no audio here, so what is played is silent.
package com.tencent.trtc;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class TRTCCloud {
    private static TRTCCloud instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<String> remoteUsers = new LinkedHashSet<>();
    private TRTCCloudListener listener;
    private TRTCCloudDef.TRTCParams room;
    private File recording;
    private TRTCCloudListener.TRTCAudioFrameListener audioFrameListener;
    /** captured, mixed play, mixed all */
    private final TRTCCloudDef.TRTCAudioFrameCallbackFormat[] formats = new TRTCCloudDef.TRTCAudioFrameCallbackFormat[3];
    private volatile Thread capture;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) instance = new TRTCCloud();
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        if (instance != null) instance.exitRoom();
        instance = null;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        long start = SystemClock.elapsedRealtime();
        int error = params == null ? -3316 : params.sdkAppId <= 0 ? -3317 : params.roomId <= 0 ? -3318
                : isEmpty(params.userId) ? -3319 : isEmpty(params.userSig) ? -3320 : 0;
        if (error == 0) room = params;
        handler.post(() -> {
            if (listener == null) return;
            if (error != 0) listener.onError(error, "enterRoom: invalid parameters", null);
            listener.onEnterRoom(error != 0 ? error : SystemClock.elapsedRealtime() - start);
        });
    }

    public void exitRoom() {
        room = null;
        stopLocalAudio();
        remoteUsers.clear();
        stopAudioRecording();
        handler.post(() -> {
            if (listener != null) listener.onExitRoom(0);
        });
    }

    /** Stand-in entry point: a remote user joins the room the app is in. */
    public void addRemoteUser(String userId) {
        if (room == null || !remoteUsers.add(userId)) return;
        handler.post(() -> {
            if (listener == null) return;
            listener.onRemoteUserEnterRoom(userId);
            listener.onUserVideoAvailable(userId, true);
            listener.onUserAudioAvailable(userId, true);
        });
    }

    /** Stand-in entry point: a remote user leaves. */
    public void removeRemoteUser(String userId) {
        if (!remoteUsers.remove(userId)) return;
        handler.post(() -> {
            if (listener != null) listener.onRemoteUserLeaveRoom(userId, 0);
        });
    }

    /** No camera here: the view stays a plain view. */
    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
    }

    public void stopLocalPreview() {
    }

    /** No video arrives here: the view stays a plain view. */
    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
    }

    public void stopRemoteView(String userId, int streamType) {
    }

    public void setAudioFrameListener(TRTCCloudListener.TRTCAudioFrameListener listener) {
        audioFrameListener = listener;
    }

    public void setCapturedAudioFrameCallbackFormat(TRTCCloudDef.TRTCAudioFrameCallbackFormat format) {
        formats[0] = format;
    }

    public void setMixedPlayAudioFrameCallbackFormat(TRTCCloudDef.TRTCAudioFrameCallbackFormat format) {
        formats[1] = format;
    }

    public void setMixedAllAudioFrameCallbackFormat(TRTCCloudDef.TRTCAudioFrameCallbackFormat format) {
        formats[2] = format;
    }

    /** Starts the microphone (one capture at a time); it runs until stopLocalAudio or exitRoom. */
    public void startLocalAudio(int quality) {
        stopLocalAudio();
        capture = new Thread(this::capture, "TRTC-audio");
        capture.start();
    }

    public void stopLocalAudio() {
        Thread t = capture;
        capture = null;
        if (t != null) t.interrupt();
    }

    private static final int RATE = 48000, FRAME = RATE / 50;

    /** Reads 20 ms of microphone a frame, in real time, and hands it on with the (silent) playback. */
    private void capture() {
        AudioRecord mic = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), FRAME * 4));
        ByteBuffer buffer = ByteBuffer.allocateDirect(FRAME * 2).order(ByteOrder.LITTLE_ENDIAN);
        ByteArrayOutputStream[] pending = {new ByteArrayOutputStream(), new ByteArrayOutputStream(), new ByteArrayOutputStream()};
        long start = System.nanoTime();
        mic.startRecording();
        try {
            for (long n = 1; capture == Thread.currentThread(); n++) {
                buffer.clear();
                int read = Math.max(0, mic.read(buffer, FRAME * 2)) / 2;
                short[] local = new short[FRAME];
                for (int i = 0; i < read; i++) local[i] = buffer.getShort(i * 2);
                deliver(0, local, pending[0]);
                deliver(1, new short[FRAME], pending[1]);
                deliver(2, local, pending[2]);   // the microphone plus the silent playback
                long wait = start + n * 20_000_000L - System.nanoTime();
                if (wait > 0) Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
            }
        } catch (InterruptedException e) {
            // stopped
        } finally {
            mic.stop();
            mic.release();
        }
    }

    /** Converts a 48 kHz frame to the stream's format (each output sample the mean of the input it spans) and calls back per samplesPerCall. */
    private void deliver(int stream, short[] pcm, ByteArrayOutputStream pending) {
        TRTCCloudDef.TRTCAudioFrameCallbackFormat f = formats[stream];
        TRTCCloudListener.TRTCAudioFrameListener l = audioFrameListener;
        if (f == null || l == null) return;
        int out = (int) ((long) pcm.length * f.sampleRate / RATE);
        for (int j = 0; j < out; j++) {
            int from = j * pcm.length / out, to = Math.max(from + 1, (j + 1) * pcm.length / out);
            long sum = 0;
            for (int i = from; i < to; i++) sum += pcm[i];
            int s = (int) (sum / (to - from));
            for (int c = 0; c < Math.max(1, f.channel); c++) { pending.write(s); pending.write(s >> 8); }
        }
        byte[] bytes = pending.toByteArray();
        int size = f.samplesPerCall > 0 ? f.samplesPerCall * Math.max(1, f.channel) * 2 : bytes.length, off = 0;
        for (; size > 0 && off + size <= bytes.length; off += size) {
            TRTCCloudDef.TRTCAudioFrame frame = new TRTCCloudDef.TRTCAudioFrame();
            frame.data = Arrays.copyOfRange(bytes, off, off + size);
            if (stream == 0) l.onCapturedAudioFrame(frame);
            else if (stream == 1) l.onMixedPlayAudioFrame(frame);
            else l.onMixedAllAudioFrame(frame);
        }
        pending.reset();
        pending.write(bytes, off, bytes.length - off);
    }

    /** 0 started, -1 already recording, -2 the file cannot be created, -3 not a .wav, .aac or .m4a file. No audio exists here, so the file stays empty. */
    public int startAudioRecording(TRTCCloudDef.TRTCAudioRecordingParams params) {
        if (recording != null) return -1;
        String path = params == null ? null : params.filePath;
        if (isEmpty(path)) return -2;
        if (!path.matches("(?i).*\\.(wav|aac|m4a)")) return -3;
        File file = new File(path);
        try {
            File dir = file.getParentFile();
            if (dir != null) dir.mkdirs();
            if (!file.exists() && !file.createNewFile()) return -2;
        } catch (IOException e) {
            return -2;
        }
        recording = file;
        return 0;
    }

    public void stopAudioRecording() {
        recording = null;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
