// Stand-in for Tencent TRTC (native engine, not run here): room and recording parameters and constants.
package com.tencent.trtc;

public class TRTCCloudDef {
    public static final int TRTC_APP_SCENE_VIDEOCALL = 0;
    public static final int TRTC_VIDEO_STREAM_TYPE_BIG = 0;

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
}
