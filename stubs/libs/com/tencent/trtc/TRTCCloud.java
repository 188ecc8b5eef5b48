// Stand-in for Tencent TRTC (a native real-time video engine; no network, camera or microphone here): checks the room parameters, reports entering and leaving on the main looper, and lets remote users come and go only through addRemoteUser/removeRemoteUser.
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

public class TRTCCloud {
    private static TRTCCloud instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<String> remoteUsers = new LinkedHashSet<>();
    private TRTCCloudListener listener;
    private TRTCCloudDef.TRTCParams room;
    private File recording;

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
