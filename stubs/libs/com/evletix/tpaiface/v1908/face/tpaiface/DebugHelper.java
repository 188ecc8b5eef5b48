// Stand-in for the evletix face SDK (vendor code not in this tree): where the detector's model files live.
package com.evletix.tpaiface.v1908.face.tpaiface;

import android.content.Context;

import java.io.File;

public class DebugHelper {
    public static String get_model_folder(Object context) {
        File base = context instanceof Context ? ((Context) context).getFilesDir() : new File(System.getProperty("java.io.tmpdir"));
        return new File(base, "tpaiface_model").getAbsolutePath();
    }
}
