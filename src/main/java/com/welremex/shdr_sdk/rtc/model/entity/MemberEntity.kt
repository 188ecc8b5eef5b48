/*
 * Holds one meeting member's mute flags and render view, keyed by userId so entries with the same
 * userId count as one member.
 */
package com.welremex.shdr_sdk.rtc.model.entity

import com.welremex.shdr_sdk.rtc.ui.MeetingVideoView

data class MemberEntity(
    //用户id
    var userId: String,
    //昵称
    var userName: String,
    //是否关闭视频
    var isMuteVideo: Boolean,
    //是否关闭音频
    var isMuteAudio: Boolean,
    //渲染view
    var meetingVideoView: MeetingVideoView
) {
    // 仅按 userId 判断相等
    override fun equals(other: Any?): Boolean {
        return userId == (other as MemberEntity).userId
    }

    override fun hashCode(): Int {
        // The hash uses only userId, matching equals, so hash sets and maps stay consistent when
        // the var fields change.
        return userId.hashCode()
    }
}
