// Stand-in for the project's fork of android-pdf-viewer (not served): an open document, its pages rendered by android.graphics.pdf.PdfRenderer.
package com.github.barteksc.pdfviewer;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import java.io.File;
import java.io.IOException;

/**
 * The constructor opens each page once to cache its height-to-width ratio, so height needs no
 * reopening. render reopens the page on each call.
 */
public class PdfFile {
    private final PdfRenderer renderer;
    private final float[] ratios;

    PdfFile(File file) throws IOException {
        ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        try {
            renderer = new PdfRenderer(fd);
        } catch (Throwable t) {
            fd.close();
            throw t;
        }
        ratios = new float[renderer.getPageCount()];
        for (int i = 0; i < ratios.length; i++) {
            try (PdfRenderer.Page page = renderer.openPage(i)) {
                ratios[i] = (float) page.getHeight() / page.getWidth();
            }
        }
    }

    int count() {
        return ratios.length;
    }

    float height(int page, int width) {
        return width * ratios[page];
    }

    void render(int page, Bitmap bitmap) {
        try (PdfRenderer.Page p = renderer.openPage(page)) {
            p.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        }
    }

    void close() {
        renderer.close();
    }
}
