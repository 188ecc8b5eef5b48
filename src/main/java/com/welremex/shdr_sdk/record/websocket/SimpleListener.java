package com.welremex.shdr_sdk.record.websocket;

import com.welremex.shdr_sdk.record.websocket.response.ErrorResponse;

/**
 * WebSocket callbacks, run on the main thread; param carries what the listener was set up for.
 */
public abstract class SimpleListener {

    public Object param;

    public void onConnected() {
    }

    public <T> void onMessage(String message, T data) {
    }

    public void onSendDataError(ErrorResponse errorResponse) {
    }
}
