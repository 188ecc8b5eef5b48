// Stand-in for the evletix face SDK (vendor code not in this tree): one detection request.
package com.evletix.tpaiface.v1908.face.tpaiface;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class LiveDetectorRequest {
    public int action_id;
    public Bitmap image_rgb, image_rgb2;
    public String image_path, caption_list;
    public Rect focus_rect = new Rect();
    public boolean scale_enable = true, rotate;
    public int scale_image_width = 320;
}
