/*
 * Holds a device's OS version, vendor, model and IMEI as immutable strings.
 */
package com.welremex.shdr_sdk.login

data class DeviceInfo(
    val osVersion: String,
    val vendor: String,
    val model: String,
    val imei: String
)
