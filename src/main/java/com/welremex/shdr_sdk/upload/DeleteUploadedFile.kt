/*
 * Deletes the uploaded file by delegating to the activity's deleteFile.
 */
package com.welremex.shdr_sdk.upload

fun deleteUploadedFile(activity: UploadActivity) {
    activity.deleteFile()
}
