// Stand-in for the evletix face SDK (vendor code not in this tree): build time (yyyyMMddHHmmss) of detector version 1.0.190814.
package com.evletix.tpaiface.v1908.face.tpaiface;

public class BuildDate {
    public static final String BUILD_DATE = "20190814000000";
}
