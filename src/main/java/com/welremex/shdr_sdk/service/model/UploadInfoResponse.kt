package com.welremex.shdr_sdk.service.model

import com.welremex.shdr_sdk.service.model.UploadInfoResponse
import com.welremex.shdr_sdk.service.response.Response
import com.welremex.shdr_sdk.utils.FileUtils
import okhttp3.RequestBody

fun RecordPresenter.uploadInfoResponse(srcFilePath:String,zipFilePath: String,uploadInfoRequest: RequestBody): Response<UploadInfoResponse> {
        // Zipping runs first, and if it throws, no upload info is requested.
        FileUtils.zipFiles(srcFilePath, zipFilePath)
        return service.getUploadInfoOss(uploadInfoRequest).blockingFirst()
}
