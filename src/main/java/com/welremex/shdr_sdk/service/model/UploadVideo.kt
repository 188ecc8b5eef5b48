/*
 * Holds one video's timing, naming, storage type and url; only videoNo can be reassigned after
 * construction.
 */
package com.welremex.shdr_sdk.service.model

data class UploadVideo(
    var videoNo: String,
    val beginTime: String,
    val timeLength: Int,
    val videoName: String,
    val videoType: String,
    val storageType: String,
    val url: String,
)
