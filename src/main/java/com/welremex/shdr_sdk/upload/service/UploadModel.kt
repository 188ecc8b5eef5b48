/*
 * Pairs a source path with the bucket and COS path it uploads to.
 */
package com.welremex.shdr_sdk.upload.service

data class UploadModel(
    val bucket: String,
    val cosPath: String,
    val srcPath: String
)
