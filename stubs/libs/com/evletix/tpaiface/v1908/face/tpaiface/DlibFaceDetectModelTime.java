// Stand-in for the evletix face SDK (vendor code not in this tree): the per-model times (ms) of one detection, in the order haar, cnn, landmark, genuine, quality, recognize.
package com.evletix.tpaiface.v1908.face.tpaiface;

public class DlibFaceDetectModelTime {
    private static int at(int[] times, int i) {
        return times != null && i < times.length ? times[i] : 0;
    }

    public static int get_opencv_haar(int[] times) {
        return at(times, 0);
    }

    public static int get_face_cnn(int[] times) {
        return at(times, 1);
    }

    public static int get_landmark(int[] times) {
        return at(times, 2);
    }

    public static int get_genuine(int[] times) {
        return at(times, 3);
    }

    public static int get_quality(int[] times) {
        return at(times, 4);
    }

    public static int get_face_recognize_tf(int[] times) {
        return at(times, 5);
    }
}
