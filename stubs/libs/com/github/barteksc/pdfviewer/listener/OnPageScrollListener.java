// Stand-in for the project's fork of android-pdf-viewer (not served): called on every move, with the scrolled fraction 0..1.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageScrollListener {
    void onPageScrolled(int page, float positionOffset);
}
