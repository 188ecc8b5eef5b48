// Stand-in for the evletix face SDK (vendor code not in this tree): an image's pixels as sent to the native detector.
package com.evletix.tpaiface.v1908.face.tpaiface;

public class DlibFaceDetectorImageBytes {
    public int[] m_image_rgb_pixels;
    public int m_image_rgb_pixels_len;
    public float scale = 1;
    public int width, height, rgb_w, rgb_h, scale_width, scale_height;
}
