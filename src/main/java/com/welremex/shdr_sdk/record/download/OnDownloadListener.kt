package com.welremex.shdr_sdk.record.download

/**
 * Download callbacks; a failure passes back the URL along with the message.
 */
interface OnDownloadListener {
    /**
     * 开始下载
     */
    fun onDownloadStart()

    /**
     * 下载进度
     * @param progress 下载进度
     */
    fun onDownloadProgress(progress: Int)

    /**
     * 下载完成
     * @param filePath 文件路径
     */
    fun onDownloadFinish(filePath: String)

    /**
     * 下载失败
     * @param errorMessage  错误信息
     * @param url 下载地址
     */
    fun onDownloadFail(errorMessage: String, url: String)
}
