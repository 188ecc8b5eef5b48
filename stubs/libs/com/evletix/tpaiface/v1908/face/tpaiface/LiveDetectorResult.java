// Stand-in for the evletix face SDK (vendor code not in this tree): one detection result.
package com.evletix.tpaiface.v1908.face.tpaiface;

public class LiveDetectorResult {
    public boolean is_genuine_enabled;
    public DlibFace68Points points;
}
