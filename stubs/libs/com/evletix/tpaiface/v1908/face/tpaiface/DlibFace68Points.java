// Stand-in for the evletix face SDK (vendor code not in this tree): the native detector's output: face count, then left, top, right, bottom per face (largest first), then point count and x, y per landmark.
package com.evletix.tpaiface.v1908.face.tpaiface;

import android.graphics.Rect;

import java.util.Arrays;

public class DlibFace68Points {
    public long endTime;
    public float image_scale = 1;
    public boolean is_genuine, large_over_boundary;
    public int photo0, photo1, photo2, genuine_true_count, genuine_false_count, license_status, similarity_result, rect_type = -1;
    public Rect small_rect = new Rect(), large_rect = new Rect();
    public Rect[] small_rects;
    public int[] qualitys = new int[0], ious = new int[0], business_result = new int[1], face_time_ms = new int[6];
    public Integer check_distance_result = 0, qulity_result = 0;
    public Integer[] similarity_ids = {0, 0, 0, 0, 0};
    public Blur[] blur = new Blur[0];
    int[] points;

    public DlibFace68Points(int[] out) {
        int[] data = out == null ? new int[0] : out;
        int faces = data.length > 0 ? data[0] : 0, at = 1 + 4 * faces;
        small_rects = new Rect[faces];
        for (int f = 0; f < faces; f++) small_rects[f] = new Rect(data[1 + 4 * f], data[2 + 4 * f], data[3 + 4 * f], data[4 + 4 * f]);
        if (faces > 0) {
            large_rect = small_rects[0];
            small_rect = small_rects[faces - 1];
        }
        points = at < data.length ? Arrays.copyOfRange(data, at + 1, at + 1 + 2 * data[at]) : new int[0];
    }

    /** Maps coordinates of an image scaled by scale back to the original image. */
    public DlibFace68Points scale(float scale) {
        for (Rect rect : small_rects) rect.set((int) (rect.left / scale), (int) (rect.top / scale), (int) (rect.right / scale), (int) (rect.bottom / scale));
        for (int i = 0; i < points.length; i++) points[i] = (int) (points[i] / scale);
        return this;
    }

    public boolean is_genuine() {
        return is_genuine;
    }

    public void set_is_genuine(boolean genuine) {
        is_genuine = genuine;
    }

    public Rect[] faces() {
        return small_rects;
    }

    public int point_count() {
        return points.length / 2;
    }

    /** The output carries no head pose, so no angle or movement is ever reported. */
    public boolean has_euler_angle() {
        return false;
    }

    public boolean is_yaw() {
        return false;
    }

    public boolean is_pitch() {
        return false;
    }

    public boolean is_mouth_open_close() {
        return false;
    }

    public int roll() {
        return 0;
    }

    public int yaw() {
        return 0;
    }

    public int pitch() {
        return 0;
    }

    public int pitch_min() {
        return 0;
    }

    public int pitch_max() {
        return 0;
    }

    public int mouth_min() {
        return 0;
    }

    public int mouth_max() {
        return 0;
    }

    public int yaw_min() {
        return 0;
    }

    public int yaw_max() {
        return 0;
    }

    public static class Blur {
        public int photo0, photo1, photo2;
    }
}
