// Stand-in for the project's fork of android-pdf-viewer (not served): called once a document is open, with its page count.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
