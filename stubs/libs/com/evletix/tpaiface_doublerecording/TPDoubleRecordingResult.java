// Stand-in for the evletix double-recording AI engine (vendor native engine, not available here): what one detection found.
package com.evletix.tpaiface_doublerecording;

import android.graphics.Rect;

public class TPDoubleRecordingResult {
    public Rect[] object = new Rect[0];
    public int[] quality = new int[0];
    public float iou;
    /** 0 ID card back, 1 ID card front, 2 work card, -1 none */
    public int rect_type = -1;
}
