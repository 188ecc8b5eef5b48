package com.welremex.shdr_sdk.rtc

import android.view.View
import com.welremex.shdr_sdk.R

/**
 * description ${电子签名下一步点击事件}
 */
internal class ElectronicNextStepClickListener(private val activity: MeetingActivity) : View.OnClickListener {

    override fun onClick(v: View) {

        // The failure reason is set before the skip dialog opens; both calls do nothing if
        // remoteSignView is null.
        activity.remoteSignView?.failReason = activity.resources.getString(R.string.sign_fail_tpsl)
        activity.remoteSignView?.showSkipDialog()
    }

}
