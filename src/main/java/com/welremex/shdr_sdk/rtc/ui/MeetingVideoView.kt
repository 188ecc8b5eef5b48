package com.welremex.shdr_sdk.rtc.ui

import android.content.Context
import android.view.ViewGroup
import com.tencent.rtmp.ui.TXCloudVideoView

/**
 * The video of one room member. MeetingMemberView.bind gives it the tile container it waits for;
 * refreshParent moves it there.
 */
class MeetingVideoView(context: Context) : TXCloudVideoView(context) {

    private var waitBindGroup: ViewGroup? = null

    private var selfView = false

    fun setWaitBindGroup(group: ViewGroup) {
        waitBindGroup = group
    }

    fun isSelfView() = selfView

    fun setSelfView(selfView: Boolean) {
        this.selfView = selfView
    }

    fun refreshParent() {
        val group = waitBindGroup ?: return
        if (parent === group) return
        (parent as? ViewGroup)?.removeView(this)
        group.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
