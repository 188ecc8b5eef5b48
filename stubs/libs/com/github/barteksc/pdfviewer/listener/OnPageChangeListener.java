// Stand-in for the project's fork of android-pdf-viewer (not served): called when the page in the middle of the view changes (optional: RemoteSignView implements the interface without it).
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    default void onPageChanged(int page, int pageCount) {
    }
}
