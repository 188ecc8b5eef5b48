/*
 * A one-shot task: unless exit() has been called, it asks the muxer behind the weak reference to
 * run checkMediaMuxer, and it does nothing once that muxer has been collected.
 */
package com.welremex.shdr_sdk.record.thread;

import java.lang.ref.WeakReference;

public class MediaMuxerCheckRunnalble implements Runnable {

    private boolean exit = false;
    private WeakReference<MediaMuxerRunnable> mediaMuxerThread;

    public MediaMuxerCheckRunnalble(WeakReference<MediaMuxerRunnable> mediaMuxerThread) {
        this.mediaMuxerThread = mediaMuxerThread;
    }

    @Override
    public void run() {
        if (exit) return;
        MediaMuxerRunnable muxer = mediaMuxerThread.get();
        if (muxer != null) muxer.checkMediaMuxer();
    }

    public void exit() {
        exit = true;
    }
}
