package com.welremex.shdr_sdk.record.ui

import android.view.View
import android.widget.RelativeLayout
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.utils.withContextCommonPool

/**
 * Only status 5 with signedDocs present is treated as signed; any other response leaves all state
 * untouched.
 */
@ExperimentalStdlibApi
private suspend fun ElectronicSignView.pollSignStatus() {
    try {
        val response = withContextCommonPool { signStatusRequest(this@pollSignStatus) }
        if (response.isSuccess && response.data != null && response.data.status == 5 && response.data.signedDocs != null) {
            // Polling is cancelled before any state changes, so the completion steps below run
            // from this single response.
            cancelPolling4Sign()
            handleNextStep(false)
            signStatus = 2
            skipDialog?.dismiss()
            if (!signOnSingleDevice) {
                listener.onSigned()
            } else {
                if (signWebView != null) {
                    // The web view is detached from its parent before it is destroyed and its
                    // reference is dropped.
                    findViewById<RelativeLayout>(R.id.rl_doc_root_tpsl).removeView(signWebView as View)
                }
                signWebView?.onDestroy()
                signWebView = null
            }
            docIndex = 0
            signedDocs = response.data.signedDocs
            // If signedDocs is empty, indexing throws here and the catch below only logs it.
            download(signedDocs!![docIndex].docUrl, createPdfFilePath())
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
