// Stand-in for the iFlytek speech SDK (not served by the registry): result codes.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    public static final int ERROR_EMPTY_UTTERANCE = 20009;
    public static final int ERROR_INVALID_PARAM = 20012;
}
