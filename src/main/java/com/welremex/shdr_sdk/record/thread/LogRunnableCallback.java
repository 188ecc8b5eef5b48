/*
 * Receives events from recording threads; onException also carries plain log lines.
 */
package com.welremex.shdr_sdk.record.thread;

public interface LogRunnableCallback {

    void onExit();

    void onVideoFileSize(Long fileSize);

    void onException(String msg, boolean isUpdateLog);
}
