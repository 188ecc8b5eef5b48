// Stand-in for the project's fork of android-pdf-viewer (not served): pages drawn by PdfRenderer one under another in a vertical scroll, then an extra area drawn by the caller.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.listener.OnShowExtraListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import java.io.File;

public class PDFView extends RelativeLayout {
    private Configurator config;
    private PdfFile pdfFile;
    private Bitmap[] bitmaps = new Bitmap[0];
    private float currentYOffset;
    private int currentPage;
    private boolean drag = true;
    private final GestureDetector gestures;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        setWillNotDraw(false);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                moveTo(currentYOffset - dy);
                return true;
            }
        });
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /**
     * Zoom is fixed at 1 in this stub, which has no pinch or double-tap zoom, unlike
     * android-pdf-viewer, where getZoom reports the view's current zoom level.
     */
    public float getZoom() {
        return 1f;
    }

    public float getCurrentYOffset() {
        return currentYOffset;
    }

    public float getExtraLength() {
        return config == null ? 0 : config.extraLength;
    }

    /** Pages, the spacing between them and the extra area, in pixels. */
    public float getDocLength() {
        return pageTop(bitmaps.length) - (bitmaps.length > 0 ? spacing() : 0) + getExtraLength();
    }

    public float getPositionOffset() {
        float range = getDocLength() - getHeight();
        return range <= 0 ? 0 : -currentYOffset / range;
    }

    public void setPositionOffset(float progress) {
        moveTo(-progress * (getDocLength() - getHeight()));
    }

    public void enableDrag() {
        drag = true;
    }

    public void disableDrag() {
        drag = false;
    }

    public boolean canDrag() {
        return drag;
    }

    public void enableScrollHandle() {
        if (config != null && config.scrollHandle != null) config.scrollHandle.setVisibility(VISIBLE);
    }

    public void disableScrollHandle() {
        if (config != null && config.scrollHandle != null) config.scrollHandle.setVisibility(GONE);
    }

    private float spacing() {
        return config.spacing * getResources().getDisplayMetrics().density;
    }

    private float pageTop(int page) {
        float top = 0;
        for (int i = 0; i < page; i++) top += pdfFile.height(i, getWidth()) + spacing();
        return top;
    }

    private void moveTo(float offset) {
        if (config == null) return;
        currentYOffset = Math.max(Math.min(getHeight() - getDocLength(), 0), Math.min(offset, 0));
        int page = 0;
        while (page < bitmaps.length - 1 && pageTop(page + 1) <= getHeight() / 2f - currentYOffset) page++;
        float position = getPositionOffset();
        if (config.scrollHandle != null) {
            config.scrollHandle.setPageNum(page + 1);
            config.scrollHandle.setScroll(position);
        }
        if (page != currentPage) {
            currentPage = page;
            if (config.pageChangeListener != null) config.pageChangeListener.onPageChanged(page, bitmaps.length);
        }
        if (config.pageScrollListener != null) config.pageScrollListener.onPageScrolled(page, position);
        invalidate();
    }

    private void load(Configurator c) {
        recycle();
        if (config != null && config.scrollHandle != null) removeView(config.scrollHandle);
        config = c;
        currentYOffset = 0;
        currentPage = 0;
        if (c.scrollHandle != null) c.scrollHandle.setupLayout(this);
        try {
            pdfFile = new PdfFile(c.file);
        } catch (Throwable e) {
            // Like the library, a document that cannot be opened is only logged (PdfRenderer cannot open one on a plain JVM).
            Log.e("PDFView", "load pdf error", e);
            return;
        }
        bitmaps = new Bitmap[pdfFile.count()];
        if (c.loadListener != null) c.loadListener.loadComplete(bitmaps.length);
        moveTo(-pageTop(Math.min(c.defaultPage, bitmaps.length)));
    }

    private void recycle() {
        for (int i = 0; i < bitmaps.length; i++) {
            if (bitmaps[i] != null) bitmaps[i].recycle();
            bitmaps[i] = null;
        }
        if (pdfFile != null) pdfFile.close();
        pdfFile = null;
        bitmaps = new Bitmap[0];
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (int i = 0; i < bitmaps.length; i++) {
            if (bitmaps[i] != null) bitmaps[i].recycle();
            bitmaps[i] = null;
        }
        moveTo(currentYOffset);
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return drag && gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (config == null || pdfFile == null) return;
        float top = currentYOffset;
        for (int i = 0; i < bitmaps.length; i++) {
            float height = pdfFile.height(i, getWidth());
            if (top + height > 0 && top < getHeight() && height >= 1) {
                if (bitmaps[i] == null) {
                    try {
                        Bitmap bitmap = Bitmap.createBitmap(getWidth(), (int) height, Bitmap.Config.ARGB_8888);
                        bitmap.eraseColor(Color.WHITE);
                        pdfFile.render(i, bitmap);
                        bitmaps[i] = bitmap;
                    } catch (RuntimeException e) {
                        if (config.pageErrorListener != null) config.pageErrorListener.onPageError(i, e);
                    }
                }
                if (bitmaps[i] != null) canvas.drawBitmap(bitmaps[i], 0, top, null);
            } else if (bitmaps[i] != null) {
                bitmaps[i].recycle();
                bitmaps[i] = null;
            }
            top += height + spacing();
        }
        if (config.extraListener != null) {
            canvas.save();
            canvas.translate(0, top - (bitmaps.length > 0 ? spacing() : 0));
            config.extraListener.showExtraContent(canvas, pdfFile);
            canvas.restore();
        }
    }

    public class Configurator {
        private final File file;
        private int defaultPage;
        private int spacing;
        private float extraLength;
        private DefaultScrollHandle scrollHandle;
        private OnLoadCompleteListener loadListener;
        private OnPageChangeListener pageChangeListener;
        private OnPageScrollListener pageScrollListener;
        private OnPageErrorListener pageErrorListener;
        private OnShowExtraListener extraListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        /** PdfRenderer's display mode always draws annotations. */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        /** Gap between pages in dp. */
        public Configurator spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        /** Height of the area below the last page in pixels. */
        public Configurator extraLength(float extraLength) {
            this.extraLength = extraLength;
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle scrollHandle) {
            this.scrollHandle = scrollHandle;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.loadListener = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.pageChangeListener = listener;
            return this;
        }

        public Configurator onPageScroll(OnPageScrollListener listener) {
            this.pageScrollListener = listener;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener listener) {
            this.pageErrorListener = listener;
            return this;
        }

        public Configurator onShowExtraContent(OnShowExtraListener listener) {
            this.extraListener = listener;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }
}
