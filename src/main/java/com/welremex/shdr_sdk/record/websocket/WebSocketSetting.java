package com.welremex.shdr_sdk.record.websocket;

import java.util.Map;

/**
 * Connection settings: url, connect timeout (ms), reconnect attempts after a failure, request headers.
 */
public class WebSocketSetting {

    public String connectUrl;
    public int connectTimeout;
    public int reconnectFrequency;
    public Map<String, String> httpHeaders;
}
