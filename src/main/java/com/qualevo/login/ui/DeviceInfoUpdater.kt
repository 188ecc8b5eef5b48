/*
 * Reports the platform, the app version name and the device ID through the update method of the
 * activity's view model.
 */
package com.qualevo.login.ui

import com.example.common.utils.AppUtils
import com.welremex.shdr_sdk.utils.DeviceUtils
import kotlinx.coroutines.CoroutineScope

class DeviceInfoUpdater(private val activity: CertificatePwdLoginActivity) {
    suspend fun CoroutineScope.update() {
        val viewModel = activity.mViewMode
        viewModel.update(
            "Android",
            AppUtils.getVersionName(activity), DeviceUtils.createDeviceId(activity) ?: ""
        )
    }
}
