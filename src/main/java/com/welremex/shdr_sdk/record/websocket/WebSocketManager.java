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
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * One WebSocket connection over OkHttp; listeners are called on the main thread.
 */
public class WebSocketManager {

    private final WebSocketSetting setting;
    private final List<SimpleListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client;
    private WebSocket webSocket;
    private boolean connected;
    private boolean destroyed;
    private int reconnects;

    public WebSocketManager(WebSocketSetting setting) {
        this.setting = setting;
        client = new OkHttpClient.Builder()
                .connectTimeout(setting.connectTimeout, TimeUnit.MILLISECONDS)
                .build();
    }

    public void addListener(SimpleListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SimpleListener listener) {
        listeners.remove(listener);
    }

    public synchronized void start() {
        if (destroyed || webSocket != null) return;
        Request.Builder request = new Request.Builder().url(setting.connectUrl);
        if (setting.httpHeaders != null) {
            for (Map.Entry<String, String> header : setting.httpHeaders.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
        }
        webSocket = client.newWebSocket(request.build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, okhttp3.Response response) {
                connected = true;
                reconnects = 0;
                mainHandler.post(() -> {
                    for (SimpleListener listener : listeners) listener.onConnected();
                });
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                mainHandler.post(() -> {
                    for (SimpleListener listener : listeners) listener.onMessage(text, null);
                });
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, okhttp3.Response response) {
                closed();
                if (reconnects++ < setting.reconnectFrequency) mainHandler.postDelayed(WebSocketManager.this::start, 1000);
            }

            @Override
            public void onClosed(WebSocket socket, int code, String reason) {
                closed();
            }
        });
    }

    private synchronized void closed() {
        connected = false;
        webSocket = null;
    }

    public void send(String text) {
        WebSocket socket = webSocket;
        if (!connected || socket == null || !socket.send(text)) {
            mainHandler.post(() -> {
                for (SimpleListener listener : listeners) listener.onSendDataError(new ErrorResponse(text, "not connected"));
            });
        }
    }

    public synchronized void destroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        if (webSocket != null) webSocket.close(1000, null);
        webSocket = null;
        connected = false;
        listeners.clear();
    }
}
