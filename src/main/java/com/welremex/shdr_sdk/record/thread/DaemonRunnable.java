/*
 * Watches a growing file on its own HandlerThread: every 10 seconds it reads the file's size, and
 * once the size has not changed since the previous check it sends VIDEO_EXCEPTION to the main
 * handler and stops checking. startDaemon must run before exit, which cancels pending checks and
 * messages and quits the thread.
 */
package com.welremex.shdr_sdk.record.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.welremex.shdr_sdk.utils.MESSAGE;

import java.io.File;

public class DaemonRunnable {

    private static final String TAG = "daemonThread";
    private static final int INTERVAL = 10 * 1000;
    private String filePath;
    /**
     * -1 never equals a real length, so the first check only records the size.
     */
    private long latestFileSize = -1;
    private HandlerThread handlerThread;
    private Handler handler;
    private Handler mainHandler;

    public DaemonRunnable(Handler mainHandler, String filePath) {
        this.mainHandler = mainHandler;
        this.filePath = filePath;
    }

    public void startDaemon() {
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(filePath);
                    // A missing file returns without reposting, which ends the checks.
                    if (!file.exists()) return;
                    long fileSize = file.length();
                    // With no main handler, an unchanged size falls to the else branch and the
                    // checks keep repeating.
                    if (fileSize == latestFileSize && mainHandler != null) {
                        Log.d(TAG, "fileSize = " + fileSize);
                        mainHandler.sendEmptyMessage(MESSAGE.VIDEO_EXCEPTION);
                    } else {
                        latestFileSize = fileSize;
                        Log.d(TAG, "fileSize = " + fileSize);
                        handler.postDelayed(this, INTERVAL);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, INTERVAL);
    }

    public void exit() {
        if (handler != null) handler.removeCallbacksAndMessages(null);
        if (mainHandler != null) mainHandler.removeMessages(MESSAGE.VIDEO_EXCEPTION);
        if (handlerThread != null) handlerThread.quit();
    }
}
