// Stand-in for the evletix double-recording AI engine (vendor native engine, not available here): engine settings.
package com.evletix.tpaiface_doublerecording;

public class TPDoubleRecordingConfig {
    /** Share of a face's width and height added on each side of its box. */
    public double facePadding;
    /** Least share of the focus rect a card must fill. */
    public double iouThresh;
}
