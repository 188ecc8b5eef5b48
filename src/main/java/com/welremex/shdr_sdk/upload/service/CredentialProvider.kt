/*
 * Supplies the storage client with temporary session credentials: each fetchNewCredentials call
 * builds new SessionQCloudCredentials from the same constructor values, so the id, key, token and
 * time window are fixed when the provider is created.
 */
package com.welremex.shdr_sdk.upload.service

import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials
import com.tencent.qcloud.core.auth.SessionQCloudCredentials

class CredentialProvider(
    private val secretId: String,
    private val secretKey: String,
    private val sessionToken: String,
    private val startTime: Long,
    private val expiredTime: Long
) : BasicLifecycleCredentialProvider() {

    override fun fetchNewCredentials(): QCloudLifecycleCredentials {
        return SessionQCloudCredentials(
            secretId,
            secretKey,
            sessionToken,
            startTime,
            expiredTime
        )
    }
}
