/*
 * Reports platform, app version and device ID; a null ID becomes empty.
 */
package com.qualevo.login.ui

import com.example.common.utils.AppUtils
import com.welremex.shdr_sdk.utils.DeviceUtils

fun LoginActivity.updateDeviceInfo() {
    mViewMode.update("Android", AppUtils.getVersionName(this), DeviceUtils.createDeviceId(this) ?: "")
}
