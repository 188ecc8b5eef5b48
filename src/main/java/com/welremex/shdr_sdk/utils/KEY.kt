package com.welremex.shdr_sdk.utils

/**
 * Holds the key under which DeviceUtils stores the device id in its preferences.
 */
object KEY {
    const val DEVICE_ID = "device_id"
}
