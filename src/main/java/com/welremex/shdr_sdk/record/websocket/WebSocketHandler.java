/*
 * Keeps a registry of WebSocketManager instances by key. A lookup reuses a live manager and
 * replaces a destroyed one. Each new manager gets a callback that removes its key when it is
 * destroyed. Both methods are synchronized on the class, so creating and removing cannot
 * interleave.
 */
package com.welremex.shdr_sdk.record.websocket;

import java.util.HashMap;
import java.util.Map;

public class WebSocketHandler {
    private static final Map<String, WebSocketManager> managers = new HashMap<>();

    /** One manager per key; a key already in use gets its manager back. */
    public static synchronized WebSocketManager initGeneralWebSocket(String key, WebSocketSetting setting) {
        WebSocketManager manager = managers.get(key);
        // A destroyed manager still in the map is replaced; the setting passed in only takes
        // effect when a new manager is made.
        if (manager == null || manager.isDestroyed()) {
            manager = new WebSocketManager(setting, () -> removeWebSocket(key));
            managers.put(key, manager);
        }
        return manager;
    }

    private static synchronized void removeWebSocket(String key) {
        managers.remove(key);
    }
}
