/*
 * Loads the native runtime library once, when the class is first used; test() then gets a working
 * directory path and passes its bytes to the native cdetect2, logging the first returned value.
 * getTempLibFilePath builds that directory once, stores it in the shared static temp_path and
 * returns the stored value on later calls. On failure it returns an empty string without storing
 * it, so a later call tries again.
 */
package com.evletix.tpaiface.v1908.face.tvm;

import android.util.Log;

import java.io.File;
import java.io.IOException;

public class TVMDetector {
    static String TAG = "TVMDetector";
    static String temp_path = null;

    static {
        try {
            System.loadLibrary("tvm4j_runtime_packed");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void test(){
        try {
            Log.i(TAG, "tvm test: begin");
            String TVMLibPath = getTempLibFilePath();
            TVMDetector tvmDetector = new TVMDetector();
            int[] ret = tvmDetector.cdetect2(TVMLibPath.getBytes());

            Log.i(TAG, "tvm test: end, ret[0]=" + String.valueOf(ret[0]));

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static String getTempLibFilePath() {
        try {
            if (temp_path!=null) return temp_path;
            // A temp file is created only to find the system temp folder. It is deleted at once,
            // and its parent folder is used.
            File tempDir = File.createTempFile("tpaiface_demo_","");
            if (!tempDir.delete()) {
                throw new IOException("Couldn't delete directory " + tempDir.getAbsolutePath());
            }
            String parent = tempDir.getParent()+File.separator;
            // The name is fixed, so every run reuses the same directory. mkdir is called only if
            // the directory is absent.
            String model_path = parent+"tpaiface_demo";
            File tempModelDir = new File(model_path);
            if (!tempModelDir.exists()){
                if (!tempModelDir.mkdir()) {
                    throw new IOException("Couldn't create directory " + tempModelDir.getAbsolutePath());
                }
            }
            temp_path = tempModelDir.getAbsolutePath();
            return temp_path;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    native int[] cdetect2(byte[] path);
}
