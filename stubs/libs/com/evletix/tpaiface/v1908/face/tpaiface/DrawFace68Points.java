// Stand-in for the evletix face SDK (vendor code not in this tree): marks each landmark on the canvas.
package com.evletix.tpaiface.v1908.face.tpaiface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class DrawFace68Points {
    public void draw_68pionts(Canvas canvas, Bitmap image, DlibFace68Points points) {
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        for (int i = 0; i + 1 < points.points.length; i += 2) canvas.drawCircle(points.points[i], points.points[i + 1], 2, paint);
    }
}
