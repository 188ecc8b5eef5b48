package com.welremex.shdr_sdk.upload

import com.welremex.shdr_sdk.exception.handleException
import com.welremex.shdr_sdk.service.RecordService
import com.welremex.shdr_sdk.service.ServiceManager
import com.welremex.shdr_sdk.upload.service.UploadTask
import com.welremex.shdr_sdk.utils.withContextUI

/**
 * After the archive reached the store: sends the commitment (zipUrl is the object key by now), and
 * once the server took it, deletes the local files.
 */
suspend fun uploadSuccessWork(activity: UploadActivity) {
    val service = ServiceManager.getInstance().createService(RecordService::class.java)
    val message = try {
        val response = service.uploadFinishNotify(UploadTask.createUploadRequest(activity.recordResult)).blockingFirst()
        if (response.isSuccess && response.data != null) {
            deleteUploadedFile(activity)
            return
        }
        response.message ?: "双录查询出错,请稍后再试"
    } catch (t: Throwable) {
        t.handleException().message
    }
    withContextUI { activity.showMessage(message) }
}
