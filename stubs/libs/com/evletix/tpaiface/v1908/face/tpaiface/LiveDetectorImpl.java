// Stand-in for the evletix face SDK base class (vendor code not in this tree): holds the native detector (its library is absent here) and its version.
package com.evletix.tpaiface.v1908.face.tpaiface;

public class LiveDetectorImpl {
    public DlibFaceDetector detector = new DlibFaceDetector();

    public String get_version() {
        return DlibFaceDetector.get_version();
    }

    public String get_build_time() {
        return DlibFaceDetector.get_build_time();
    }
}
