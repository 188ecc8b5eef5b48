// Stand-in for the project's fork of android-pdf-viewer (not served): draws into the extra area below the last page (canvas origin at its top).
package com.github.barteksc.pdfviewer.listener;

import android.graphics.Canvas;
import com.github.barteksc.pdfviewer.PdfFile;

public interface OnShowExtraListener {
    void showExtraContent(Canvas canvas, PdfFile pdfFile);
}
