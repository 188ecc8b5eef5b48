/*
 * Produces one device id and keeps copies of it in two places: the "device_info_backup"
 * preferences and deviceId.txt in a tpslSDK folder on external storage. createDeviceId, the only
 * public method, chooses a route by whether that folder exists. The private helpers read one copy,
 * fall back to the other copy or to a fresh hyphen-free UUID, and leave the chosen id in the
 * backup preferences. "device_info" is only read, never written.
 */
package com.welremex.shdr_sdk.utils

import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.UUID

object DeviceUtils {
    private fun getDeviceId(context: Context): String {
        val sp = context.getSharedPreferences("device_info", Context.MODE_PRIVATE)
        var deviceId = sp.getString(KEY.DEVICE_ID, null)
            ?: context.getSharedPreferences("device_info_backup", Context.MODE_PRIVATE).getString(KEY.DEVICE_ID, null)
        // With nothing in "device_info" or the backup store a new UUID is made; this method never
        // writes back to "device_info".
        if (null == deviceId) {
            deviceId = getUUID()
        }
        // Runs on every call, so an id found only in "device_info" is mirrored into the backup
        // store.
        saveDeviceId(context, deviceId)
        return deviceId
    }

    private fun saveDeviceId(context: Context, deviceId: String) {
        context.getSharedPreferences("device_info_backup", Context.MODE_PRIVATE).edit().putString(KEY.DEVICE_ID, deviceId).apply()
    }

    /**
     * Treats the backup preferences as the source. A stored id is rewritten into the file and
     * returned, with file errors only printed; with none stored, a fresh UUID goes into
     * preferences but not into the file.
     */
    private fun getDeviceIdWithSp(context: Context): String {
        val deviceId = context.getSharedPreferences("device_info_backup", Context.MODE_PRIVATE).getString(KEY.DEVICE_ID, null)
        if (null != deviceId) {
            try {
                val path: String = android.os.Environment.getExternalStorageDirectory().toString() + "/tpslSDK/deviceId.txt"
                val f = File(path)
                if (f.exists()) {
                    FileUtils.delete(path)
                }
                f.createNewFile()
                val out = FileOutputStream(f)
                out.write(deviceId.toByteArray())
                out.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            val deviceIdNew = getUUID()
            saveDeviceId(context, deviceIdNew)
            return deviceIdNew
        }
        return deviceId
    }

    /**
     * The whole file content becomes the id and is copied into the backup preferences; a missing
     * file defers to getDeviceIdWithSp.
     */
    private fun getDeviceIdWithLocal(context: Context): String {
        val path: String = android.os.Environment.getExternalStorageDirectory().toString() + "/tpslSDK/deviceId.txt"
        val f = File(path)
        if (!f.exists()) {
            return getDeviceIdWithSp(context)
        }
        // The stream is opened inside the try, so a failure to open falls back to preferences.
        val length = f.length().toInt()
        try {
            val buff = ByteArray(length)
            FileInputStream(path).use { fin -> fin.read(buff) }
            val deviceId = String(buff)
            saveDeviceId(context, deviceId)
            return deviceId
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return getDeviceIdWithSp(context)
    }

    private fun getUUID(): String {
        val uuid = UUID.randomUUID().toString()
        // A random UUID has 36 characters including four hyphens, so the result has 32 hex digits.
        return uuid.replace("-", "")
    }

    fun createDeviceId(context: Context): String {
        lateinit var deviceId: String
        val path: String = android.os.Environment.getExternalStorageDirectory().toString() + "/tpslSDK"
        val dir = File(path)
        if (!dir.exists()) {
            dir.mkdirs()
            deviceId = getDeviceId(context)
            try {
                val mPath = "$path/deviceId.txt"
                val f = File(mPath)
                if (!f.exists()) {
                    f.createNewFile()
                }
                val out = FileOutputStream(f)
                out.write(deviceId.toByteArray())
                out.close()
            } catch (e: Exception) {
                e.printStackTrace()
                // Reached when the file cannot be written. getDeviceId already put its id into the
                // backup preferences, and apply() updates them in memory at once, so this returns
                // that same id.
                deviceId = getDeviceIdWithSp(context)
            }
        } else {
            deviceId = getDeviceIdWithLocal(context)
        }
        return deviceId
    }
}
