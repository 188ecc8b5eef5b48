// Stand-in for the iFlytek speech SDK (not served by the registry): the log switch.
package com.iflytek.cloud;

public class Setting {
    static boolean showLog;

    public static void setShowLog(boolean show) {
        showLog = show;
    }
}
