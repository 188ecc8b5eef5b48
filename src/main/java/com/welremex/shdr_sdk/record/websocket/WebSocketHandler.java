package com.welremex.shdr_sdk.record.websocket;

/**
 * Creates the WebSocketManager for a connection; the caller keeps it and destroys it.
 */
public class WebSocketHandler {

    public static WebSocketManager initGeneralWebSocket(String key, WebSocketSetting setting) {
        return new WebSocketManager(setting);
    }
}
