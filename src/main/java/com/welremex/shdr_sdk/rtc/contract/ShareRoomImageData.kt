package com.welremex.shdr_sdk.rtc.contract

import com.welremex.shdr_sdk.record.download.DownloadManager
import com.welremex.shdr_sdk.service.model.ShareRoomResponse

//分享房间图片
internal fun shareRoomImageData(shareResponse: ShareRoomResponse):ByteArray? = DownloadManager.getInstance().downloadImage(shareResponse.hdImageUrl)
