package com.welremex.shdr_sdk.record.websocket;

import com.welremex.shdr_sdk.record.websocket.response.ErrorResponse;

/** Socket callbacks, delivered on the main thread; param is free for the owner's use. */
public class SimpleListener {
    public Object param;

    public void onConnected() {
    }

    public <T> void onMessage(String message, T data) {
    }

    public void onSendDataError(ErrorResponse errorResponse) {
    }
}
