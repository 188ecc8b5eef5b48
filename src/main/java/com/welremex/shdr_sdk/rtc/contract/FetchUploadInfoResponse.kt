package com.welremex.shdr_sdk.rtc.contract

import com.welremex.shdr_sdk.service.model.UploadInfoResponse
import com.welremex.shdr_sdk.service.response.Response
import com.welremex.shdr_sdk.utils.FileUtils
import okhttp3.RequestBody

/**
 * The archive is written before upload info is requested; both steps block the calling thread.
 */
suspend fun fetchUploadInfoResponse(presenter: MeetingPresenter, srcFilePath:String,zipFilePath:String, uploadInfoRequest: RequestBody): Response<UploadInfoResponse> {
    //2.压缩文件
    FileUtils.zipFiles(srcFilePath, zipFilePath)//压缩
    //3.请求oss上传信息
    return presenter.service.getUploadInfoOss(uploadInfoRequest).blockingFirst()
}
