package com.welremex.shdr_sdk.upload

import kotlinx.coroutines.CoroutineScope

/**
 * The work of the upload button: checks the recorded file, then asks before uploading.
 */
fun uploadVideoWork(videoPath: String, activity: UploadActivity): suspend CoroutineScope.() -> Unit = {
    checkUploadFile(videoPath, activity)
}
