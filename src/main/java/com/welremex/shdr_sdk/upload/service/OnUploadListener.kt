/*
 * Callbacks for an upload's outcome and its progress as completed versus target amounts.
 */
package com.welremex.shdr_sdk.upload.service

interface OnUploadListener {

    fun onUploadSuccess()

    fun onUploadFail(message: String?)

    fun onUploadProgress(complete: Long, target: Long)
}
