// Stand-in for the evletix face SDK (vendor code not in this tree): logs to logcat and, once created, to tpaiface.log in the given folder.
package com.evletix.tpaiface.v1908.face.tpaiface;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class TPLog {
    private static File file;

    public static void create(String folder) {
        file = new File(folder, "tpaiface.log");
    }

    public static void log(String text) {
        Log.i("TPLog", text);
        if (file == null) return;
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(text + "\n");
        } catch (IOException e) {
            Log.w("TPLog", e);
        }
    }
}
