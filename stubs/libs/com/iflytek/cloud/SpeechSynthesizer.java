// Stand-in for the iFlytek speech SDK (not served by the registry): no audio; "speaks" a text on the main looper, one character per 250 ms × 50 / speed, reporting begin, progress and completion.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    private static SpeechSynthesizer synthesizer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private Runnable speaking;

    public static synchronized SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        if (synthesizer == null) synthesizer = new SpeechSynthesizer();
        SpeechUtility utility = SpeechUtility.getUtility();
        int code = utility != null && !utility.appId.isEmpty() ? ErrorCode.SUCCESS : ErrorCode.ERROR_INVALID_PARAM;
        if (listener != null) synthesizer.handler.post(() -> listener.onInit(code));
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        if (value == null) params.remove(key);
        else params.put(key, value);
        return true;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        stopSpeaking();
        if (text == null || text.isEmpty()) {
            handler.post(() -> listener.onCompleted(new SpeechError(ErrorCode.ERROR_EMPTY_UTTERANCE, "empty text")));
            return ErrorCode.ERROR_EMPTY_UTTERANCE;
        }
        // Only SPEED is read; voice, pitch and volume are stored but have no effect, unlike the
        // iFlytek SDK, which applies them.
        int speed = 50;
        try {
            speed = Math.max(1, Math.min(100, Integer.parseInt(params.get(SpeechConstant.SPEED))));
        } catch (NumberFormatException unset) {
        }
        long charMillis = 250L * 50 / speed;
        int length = text.length();
        if (Setting.showLog) Log.d("SpeechSynthesizer", "speak " + length + " chars, " + charMillis + " ms each");
        Runnable tick = new Runnable() {
            int spoken = -1;

            @Override
            public void run() {
                if (spoken < 0) {
                    listener.onSpeakBegin();
                    // Buffering is reported as complete at once, at 100 percent, where the iFlytek
                    // SDK reports it in steps as audio arrives.
                    listener.onBufferProgress(100, 0, length, null);
                } else {
                    listener.onSpeakProgress((spoken + 1) * 100 / length, spoken, spoken + 1);
                }
                if (++spoken < length) {
                    handler.postDelayed(this, charMillis);
                } else {
                    speaking = null;
                    listener.onCompleted(null);
                }
            }
        };
        speaking = tick;
        handler.post(tick);
        return ErrorCode.SUCCESS;
    }

    public void stopSpeaking() {
        if (speaking != null) handler.removeCallbacks(speaking);
        speaking = null;
    }

    public boolean destroy() {
        stopSpeaking();
        synchronized (SpeechSynthesizer.class) {
            synthesizer = null;
        }
        return true;
    }
}
