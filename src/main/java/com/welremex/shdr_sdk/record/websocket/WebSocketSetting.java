package com.welremex.shdr_sdk.record.websocket;

import java.util.Map;

public class WebSocketSetting {
    public String connectUrl;
    /** milliseconds */
    public int connectTimeout;
    /** how many times a dropped connection is reopened */
    public int reconnectFrequency;
    public Map<String, String> httpHeaders;
}
