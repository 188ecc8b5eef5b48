/*
 * The contract a pull-refresh header implements: drag and release callbacks, completion, its view
 * and its visible height.
 */
package com.welremex.shdr_sdk.main.ui.pullrefreshrecyclerview

import android.view.View

interface IPullRefreshHeader {
    fun onRelease(): Boolean
    fun onMove(offset: Float, sumOffset: Float)
    fun refreshComplete()
    val headerView: View
    val visibleHeight: Int
}
