// Stand-in for the evletix double-recording AI engine (vendor native engine, not available here): faces are skin-coloured blobs; a card is the edged region inside the focus rect (upright: work card, holding a face: ID front, else ID back); a title is found when a code in the frame (read by ZXing) contains an expected title.
package com.evletix.tpaiface_doublerecording;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One instance is shared. init stores the config and returns -1 when the config is null; the face
 * and card detections read the config once per call, and a missing config counts as zero padding
 * and a zero threshold. Faces are 4-connected skin cells on a 32-column grid. Their boxes are
 * padded by facePadding, clamped to the image and sorted by quality. A card is the bounding box of
 * the cells, on a 64-column grid of the focus area, whose luma gradient exceeds 40. It needs edges
 * in at least 1% of the cells and a box share (iou) not below iouThresh. Its quality is the mean
 * gradient divided by 5, capped at 100. detectFaceWithQuality keeps the best frame until clear.
 */
public class tpdr_ai {
    private static final tpdr_ai INSTANCE = new tpdr_ai();
    private volatile TPDoubleRecordingConfig config;
    private HighestQualityImage highestQualityImage = new HighestQualityImage();

    public static tpdr_ai getInstance() {
        return INSTANCE;
    }

    public int init(TPDoubleRecordingConfig config, Context context) {
        this.config = config;
        return config == null ? -1 : 0;
    }

    public boolean isInitialized() {
        return config != null;
    }

    public synchronized void clear() {
        highestQualityImage = new HighestQualityImage();
    }

    public synchronized HighestQualityImage getHighestQualityImage() {
        return highestQualityImage;
    }

    public TPDoubleRecordingResult detectMultiFace(Bitmap image) {
        return findFaces(image, 4);
    }

    /** Also keeps the frame whose best face has the highest quality (how solidly the blob fills its box). */
    public synchronized TPDoubleRecordingResult detectFaceWithQuality(Bitmap image) {
        TPDoubleRecordingResult result = findFaces(image, 4);
        if (result.object.length > 0 && (highestQualityImage.originImage == null
                || result.quality[0] > highestQualityImage.result.quality[0])) {
            highestQualityImage = new HighestQualityImage();
            highestQualityImage.originImage = image;
            highestQualityImage.result = result;
        }
        return result;
    }

    public TPDoubleRecordingResult detectIDCardWithQuality(Bitmap image, Rect focus, int isFront) {
        TPDoubleRecordingResult result = new TPDoubleRecordingResult();
        Rect area = new Rect(0, 0, image.getWidth(), image.getHeight());
        if (focus != null && !area.intersect(focus)) return result;
        int cols = 64, rows = Math.max(2, Math.round(64f * area.height() / area.width()));
        int[] px = pixels(Bitmap.createScaledBitmap(
                Bitmap.createBitmap(image, area.left, area.top, area.width(), area.height()), cols, rows, true));
        int l = cols, t = rows, r = -1, b = -1;
        long edges = 0, strength = 0;
        for (int y = 0; y < rows - 1; y++) {
            for (int x = 0; x < cols - 1; x++) {
                int i = y * cols + x, g = Math.abs(luma(px[i]) - luma(px[i + 1])) + Math.abs(luma(px[i]) - luma(px[i + cols]));
                if (g <= 40) continue;
                edges++;
                strength += g;
                l = Math.min(l, x);
                r = Math.max(r, x);
                t = Math.min(t, y);
                b = Math.max(b, y);
            }
        }
        if (edges < cols * rows / 100) return result;
        result.iou = (float) ((r - l + 1) * (b - t + 1)) / (cols * rows);
        TPDoubleRecordingConfig config = this.config;
        if (result.iou < (config == null ? 0 : config.iouThresh)) return result;
        float sx = (float) area.width() / cols, sy = (float) area.height() / rows;
        Rect card = new Rect(area.left + (int) (l * sx), area.top + (int) (t * sy),
                area.left + (int) ((r + 1) * sx), area.top + (int) ((b + 1) * sy));
        result.object = new Rect[]{card};
        result.quality = new int[]{(int) Math.min(100, strength / edges / 5)};
        result.rect_type = card.height() > card.width() ? 2
                : findFaces(Bitmap.createBitmap(image, card.left, card.top, card.width(), card.height()), 2).object.length > 0 ? 1 : 0;
        return result;
    }

    public TPDoubleRecordingResult detectCaptionWithQuality(CaptionList captions, Bitmap image, Rect focus, int isFront) {
        TPDoubleRecordingResult result = new TPDoubleRecordingResult();
        Result code;
        try {
            code = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                            new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels(image)))),
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
        } catch (NotFoundException e) {
            return result;
        }
        for (Caption caption : captions) {
            if (caption.caption_text == null || caption.caption_text.isEmpty() || !code.getText().contains(caption.caption_text)) continue;
            Rect box = null;
            for (ResultPoint p : code.getResultPoints()) {
                if (box == null) box = new Rect((int) p.getX(), (int) p.getY(), (int) p.getX(), (int) p.getY());
                else box.union((int) p.getX(), (int) p.getY());
            }
            result.object = new Rect[]{box == null ? new Rect() : box};
            return result;
        }
        return result;
    }

    /** Skin-coloured blobs of at least minCells cells on a 32-column grid, best quality first. */
    private TPDoubleRecordingResult findFaces(Bitmap image, int minCells) {
        int w = image.getWidth(), h = image.getHeight(), cols = 32, rows = Math.max(1, Math.round(32f * h / w));
        int[] px = pixels(Bitmap.createScaledBitmap(image, cols, rows, true));
        boolean[] skin = new boolean[px.length];
        for (int i = 0; i < px.length; i++) {
            int red = Color.red(px[i]), green = Color.green(px[i]), blue = Color.blue(px[i]);
            skin[i] = red > 95 && green > 40 && blue > 20 && red - green > 15 && red > blue;
        }
        TPDoubleRecordingConfig config = this.config;
        double pad = config == null ? 0 : config.facePadding;
        float cw = (float) w / cols, ch = (float) h / rows;
        List<int[]> found = new ArrayList<>();
        int[] stack = new int[px.length];
        for (int start = 0; start < px.length; start++) {
            if (!skin[start]) continue;
            skin[start] = false;
            int top = 0, count = 0, l = cols, t = rows, r = -1, b = -1;
            stack[top++] = start;
            while (top > 0) {
                int i = stack[--top], x = i % cols, y = i / cols;
                count++;
                l = Math.min(l, x);
                r = Math.max(r, x);
                t = Math.min(t, y);
                b = Math.max(b, y);
                int[] next = {x > 0 ? i - 1 : -1, x < cols - 1 ? i + 1 : -1, y > 0 ? i - cols : -1, y < rows - 1 ? i + cols : -1};
                for (int n : next) {
                    if (n >= 0 && skin[n]) {
                        skin[n] = false;
                        stack[top++] = n;
                    }
                }
            }
            if (count < minCells) continue;
            float pw = (float) ((r - l + 1) * cw * pad), ph = (float) ((b - t + 1) * ch * pad);
            // Quality is the percent of its box that the blob fills: 6 cells in a 3 by 3 box give
            // 100*6/9 = 66.
            found.add(new int[]{100 * count / ((r - l + 1) * (b - t + 1)),
                    Math.max(0, (int) (l * cw - pw)), Math.max(0, (int) (t * ch - ph)),
                    Math.min(w, (int) ((r + 1) * cw + pw)), Math.min(h, (int) ((b + 1) * ch + ph))});
        }
        found.sort((x, y) -> y[0] - x[0]);
        TPDoubleRecordingResult result = new TPDoubleRecordingResult();
        result.object = new Rect[found.size()];
        result.quality = new int[found.size()];
        for (int i = 0; i < found.size(); i++) {
            int[] f = found.get(i);
            result.quality[i] = f[0];
            result.object[i] = new Rect(f[1], f[2], f[3], f[4]);
        }
        return result;
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] px = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(px, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return px;
    }

    private static int luma(int color) {
        return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
    }

    public static class HighestQualityImage {
        public Bitmap originImage;
        public TPDoubleRecordingResult result = new TPDoubleRecordingResult();
    }
}
