/*
 * Owns one OkHttp text WebSocket built from a WebSocketSetting and passes its events to the
 * registered SimpleListeners on the main thread. start opens a socket only when none is open. A
 * close or failure of the current socket clears it and reopens it, counting attempts against
 * reconnectFrequency, and a successful open resets the count. send reports a missing or refusing
 * socket to the listeners. destroy closes the socket, drops the listeners and runs the removal
 * callback, and after that start does nothing.
 */
package com.welremex.shdr_sdk.record.websocket;

import android.os.Handler;
import android.os.Looper;

import com.welremex.shdr_sdk.record.websocket.response.ErrorResponse;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/** One text websocket over OkHttp: reopens a dropped connection up to reconnectFrequency times. */
public class WebSocketManager {
    private final WebSocketSetting setting;
    private final Runnable onDestroy;
    /**
     * The connect timeout from the setting is read as milliseconds.
     */
    private final OkHttpClient client;
    /**
     * Copy-on-write means adding or removing a listener during delivery does not disturb the loop
     * that is delivering.
     */
    private final List<SimpleListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The socket currently owned; null when none is open, which is what start and send test.
     */
    private WebSocket socket;
    /**
     * Reopen attempts since the last successful open.
     */
    private int reconnects;
    /**
     * volatile so that isDestroyed, which is not synchronized, sees the write made by destroy.
     */
    private volatile boolean destroyed;

    WebSocketManager(WebSocketSetting setting, Runnable onDestroy) {
        this.setting = setting;
        this.onDestroy = onDestroy;
        client = new OkHttpClient.Builder().connectTimeout(setting.connectTimeout, TimeUnit.MILLISECONDS).build();
    }

    boolean isDestroyed() {
        return destroyed;
    }

    public void addListener(SimpleListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SimpleListener listener) {
        listeners.remove(listener);
    }

    public synchronized void start() {
        // Calling start while a socket exists does nothing, and so does any call after destroy.
        if (destroyed || socket != null) return;
        Request.Builder request = new Request.Builder().url(setting.connectUrl);
        if (setting.httpHeaders != null) {
            for (Map.Entry<String, String> header : setting.httpHeaders.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
        }
        socket = client.newWebSocket(request.build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                // A successful open resets the count, so each later drop gets the full number of
                // retries again.
                reconnects = 0;
                mainHandler.post(() -> {
                    for (SimpleListener listener : listeners) listener.onConnected();
                });
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                // Each text is passed on with null data, leaving parsing to the listener.
                mainHandler.post(() -> {
                    for (SimpleListener listener : listeners) listener.onMessage(text, null);
                });
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answering the server's close with normal closure 1000 completes the handshake,
                // after which onClosed follows.
                webSocket.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                dropped(webSocket);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                dropped(webSocket);
            }
        });
    }

    private synchronized void dropped(WebSocket webSocket) {
        // Events from a socket that is no longer current, because it was replaced or destroyed,
        // are ignored, so one drop reopens at most once.
        if (socket != webSocket) return;
        socket = null;
        // Example: with reconnectFrequency 3, three drops in a row without a successful open
        // reopen three times, and the fourth drop leaves socket null.
        if (!destroyed && reconnects < setting.reconnectFrequency) {
            reconnects++;
            // start is entered again under the same lock, which Java's reentrant monitors allow.
            start();
        }
    }

    public synchronized void send(String text) {
        // socket.send returns false when the text cannot be queued, for example once closing has
        // begun; both this and a missing socket notify the listeners.
        if (socket == null || !socket.send(text)) {
            mainHandler.post(() -> {
                for (SimpleListener listener : listeners) listener.onSendDataError(new ErrorResponse());
            });
        }
    }

    public synchronized void destroy() {
        // Set first, so a drop that races with this call does not reopen the socket.
        destroyed = true;
        if (socket != null) socket.close(1000, null);
        socket = null;
        listeners.clear();
        // Runs the callback that WebSocketHandler supplied, which removes this manager's key.
        onDestroy.run();
    }
}
