/*
 * Reads device state through Android system services, looking each one up per call with nothing
 * cached: battery level, free storage, stream volumes, headset and network connection. The audio
 * checks share the private audioManager lookup, and isEarPhoneConnect combines the wired and
 * Bluetooth checks.
 */
package com.welremex.shdr_sdk.utils

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.media.AudioManager
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.os.StatFs

/**
 * Device state read before a recording starts.
 */
object SystemUtils {

    /**
     * Battery level in percent.
     */
    fun getBatteryLeft(context: Context): Int =
        (context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)

    /**
     * Free space, in whole GB, of the storage that holds the app's files.
     */
    fun getStorageLeftInGB(context: Context): Long = StatFs(context.filesDir.path).availableBytes / (1024L * 1024 * 1024)

    /**
     * streamType is an AudioManager stream constant such as STREAM_MUSIC; getCurrentVolume against
     * this maximum gives the level, for example 7 of 15.
     */
    fun getMaxVolume(context: Context, streamType: Int): Int = audioManager(context).getStreamMaxVolume(streamType)

    fun getCurrentVolume(context: Context, streamType: Int): Int = audioManager(context).getStreamVolume(streamType)

    /**
     * Bluetooth is checked only when no wired headset is on.
     */
    fun isEarPhoneConnect(context: Context): Boolean = isWiredHeadsetConnect(context) || isBluetoothHeadsetConnect()

    @Suppress("DEPRECATION")
    fun isWiredHeadsetConnect(context: Context): Boolean = audioManager(context).isWiredHeadsetOn

    @SuppressLint("MissingPermission")
    fun isBluetoothHeadsetConnect(): Boolean =
        BluetoothAdapter.getDefaultAdapter()?.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED

    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

    private fun audioManager(context: Context) = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
}
