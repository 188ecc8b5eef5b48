// Stand-in for the evletix face SDK (vendor code not in this tree): the key-value client's self-test, which has nothing to reach here.
package com.evletix.tpaiface.v1908.face.tpaiface.keyvalue;

import com.evletix.tpaiface.v1908.face.tpaiface.TPLog;

public class KeyValueClient {
    public static void test() {
        TPLog.log("KeyValueClient.test: no key-value service");
    }
}
