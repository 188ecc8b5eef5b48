package com.welremex.shdr_sdk.upload

import android.content.Context
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.welremex.shdr_sdk.service.model.UploadInfoResponse
import com.welremex.shdr_sdk.utils.Configs

/**
 * 上传压缩包到OSS: the local archive goes to the object store over the configured endpoint, with the temporary
 * credentials and under the key (dir without its leading separator, then fileName) that [info] grants.
 */
fun putArchive(context: Context, info: UploadInfoResponse, archivePath: String,
               callback: OSSCompletedCallback<PutObjectRequest, PutObjectResult>) {
    val credentials = OSSStsTokenCredentialProvider(OSSFederationToken(info.tmpAccessKeyId, info.tmpAccessKeySecret,
        info.securityToken, info.expiration))
    OSSClient(context.applicationContext, Configs.baseUrl, credentials)
        .asyncPutObject(PutObjectRequest(info.bucket, "${info.dir.substring(1)}/${info.fileName}", archivePath), callback)
}
