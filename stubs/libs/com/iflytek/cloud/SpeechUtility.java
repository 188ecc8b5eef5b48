// Stand-in for the iFlytek speech SDK (not served by the registry): holds the app id from "appid=…" that the synthesizer needs.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;
    final String appId;

    private SpeechUtility(String appId) {
        this.appId = appId;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        String appId = "";
        for (String pair : params.split(",")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && kv[0].trim().equals("appid")) appId = kv[1].trim();
        }
        utility = new SpeechUtility(appId);
        return utility;
    }

    static SpeechUtility getUtility() {
        return utility;
    }
}
