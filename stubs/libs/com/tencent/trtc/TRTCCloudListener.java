// Stand-in for Tencent TRTC (native engine, not run here): room events and audio frames.
package com.tencent.trtc;

import android.os.Bundle;

public abstract class TRTCCloudListener {
    public void onError(int errCode, String errMsg, Bundle extraInfo) {
    }

    /** result: the milliseconds entering took, or a negative error code. */
    public void onEnterRoom(long result) {
    }

    public void onExitRoom(int reason) {
    }

    public void onRemoteUserEnterRoom(String userId) {
    }

    public void onRemoteUserLeaveRoom(String userId, int reason) {
    }

    public void onUserVideoAvailable(String userId, boolean available) {
    }

    public void onUserAudioAvailable(String userId, boolean available) {
    }

    /** Audio frames, on the engine's audio thread, in the formats set on TRTCCloud. */
    public interface TRTCAudioFrameListener {
        /** The microphone. */
        void onCapturedAudioFrame(TRTCCloudDef.TRTCAudioFrame frame);

        /** What is played: the remote users' audio mixed. */
        void onMixedPlayAudioFrame(TRTCCloudDef.TRTCAudioFrame frame);

        /** The microphone and what is played, mixed. */
        void onMixedAllAudioFrame(TRTCCloudDef.TRTCAudioFrame frame);
    }
}
