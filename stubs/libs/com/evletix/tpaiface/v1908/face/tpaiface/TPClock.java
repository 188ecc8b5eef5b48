// Stand-in for the evletix face SDK (vendor code not in this tree): a monotonic clock in ms.
package com.evletix.tpaiface.v1908.face.tpaiface;

import android.os.SystemClock;

public class TPClock {
    public static long getclock() {
        return SystemClock.elapsedRealtime();
    }
}
