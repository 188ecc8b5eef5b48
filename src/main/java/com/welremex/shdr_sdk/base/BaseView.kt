/*
 * View contract for loading UI, with defaults so callers may omit tip, cancelable and callback.
 */
package com.welremex.shdr_sdk.base

interface BaseView {
    fun showLoading(tip: String = "", cancelable: Boolean = false, onDismiss: () -> Unit = {})
    fun hideLoading()
}
