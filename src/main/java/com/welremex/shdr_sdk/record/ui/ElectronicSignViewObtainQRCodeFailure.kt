package com.welremex.shdr_sdk.record.ui

import android.widget.LinearLayout
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.extensions.showVisibility

/**
 * Hides the loading overlay before passing the failure to handleException(0).
 */
internal suspend fun ElectronicSignView.hideLoadingAndHandleError() {
    findViewById<LinearLayout>(R.id.ll_loading_dialog_tpsl).showVisibility(false)
    handleException(0)
}
