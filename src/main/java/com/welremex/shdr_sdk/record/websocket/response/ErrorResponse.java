package com.welremex.shdr_sdk.record.websocket.response;

/**
 * A message that could not be sent, and why.
 */
public class ErrorResponse {

    public final String requestData;
    public final String description;

    public ErrorResponse(String requestData, String description) {
        this.requestData = requestData;
        this.description = description;
    }
}
