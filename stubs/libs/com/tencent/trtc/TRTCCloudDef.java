// Stand-in for Tencent TRTC (native engine, not run here): room and recording parameters and constants.
package com.tencent.trtc;

public class TRTCCloudDef {
    public static final int TRTC_APP_SCENE_VIDEOCALL = 0;
    public static final int TRTC_VIDEO_STREAM_TYPE_BIG = 0;
    public static final int TRTC_AUDIO_QUALITY_SPEECH = 1;

    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int roomId;
    }

    public static class TRTCAudioRecordingParams {
        /** .wav, .aac or .m4a */
        public String filePath;
    }

    /** 16-bit little-endian PCM, channels interleaved. */
    public static class TRTCAudioFrame {
        public byte[] data;
    }

    /** What an audio-frame callback gets: its rate, channels and samples (per channel) a call. */
    public static class TRTCAudioFrameCallbackFormat {
        public int sampleRate;
        public int channel;
        public int samplesPerCall;
    }
}
