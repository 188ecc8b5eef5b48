package com.welremex.shdr_sdk.rtc

import com.bumptech.glide.Glide
import com.welremex.shdr_sdk.rtc.share.WeChatManager
import com.welremex.shdr_sdk.service.model.ShareRoomResponse
import com.welremex.shdr_sdk.utils.withContextCommonPool

/**
 * description ${以协程方式分享小程序}
 */
internal suspend fun MeetingActivity.shareMiniProgramRoom(shareRoomResponse: ShareRoomResponse) {
    // Glide's get() blocks, so the 100×100 thumbnail loads on the common pool instead of the
    // calling thread.
    val thumbBitmap = withContextCommonPool {
        Glide.with(this@shareMiniProgramRoom).asBitmap()
            .load(shareRoomResponse.hdImageUrl).submit(100, 100).get()
    }
    // A false result from the share call is reported as a failure.
    if (!WeChatManager.getInstance().shareMiniProgramme(
            shareRoomResponse.userName,
            shareRoomResponse.path,
            shareRoomResponse.webpageUrl,
            shareRoomResponse.title,
            shareRoomResponse.desc,
            shareRoomResponse.withShareTicket,
            thumbBitmap
        )
    ) {
        shareRoomFail("微信分享失败")
    }
}
