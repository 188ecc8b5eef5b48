// Stand-in for the evletix face SDK (vendor code not in this tree): text for a result code.
package com.evletix.tpaiface.v1908.face.tpaiface;

public class DlibFaceDetectResult {
    public static String get_message(int code) {
        return code == 0 ? "none" : "code " + code;
    }
}
