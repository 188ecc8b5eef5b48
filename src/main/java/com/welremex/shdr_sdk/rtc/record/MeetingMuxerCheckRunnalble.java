/*
 * Runnable that, when run, asks the muxer, if it is still referenced, to check its state, until
 * exit is called.
 */
package com.welremex.shdr_sdk.rtc.record;

import java.lang.ref.WeakReference;

/**
 * 检查混合器状态
 */
public class MeetingMuxerCheckRunnalble implements Runnable {

    //是否退出
    private boolean exit = false;

    private WeakReference<MeetingMuxerRunnable> mediaMuxerThread;

    public MeetingMuxerCheckRunnalble(WeakReference<MeetingMuxerRunnable> mediaMuxerThread) {
        this.mediaMuxerThread = mediaMuxerThread;
    }

    @Override
    public void run() {
        // After exit(), later runs return early and checkMediaMuxer is no longer called.
        if (exit) return;
        MeetingMuxerRunnable muxerRunnable = mediaMuxerThread.get();
        if (muxerRunnable != null) {
            muxerRunnable.checkMediaMuxer();
        }
    }

    public void exit() {
        exit = true;
    }

}
