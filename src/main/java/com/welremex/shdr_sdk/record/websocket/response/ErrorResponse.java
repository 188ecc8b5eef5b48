package com.welremex.shdr_sdk.record.websocket.response;

/** Passed to SimpleListener.onSendDataError when a text could not be sent. */
public class ErrorResponse {
}
