/*
 * The row layout comes from the caller, so it must contain a tvItemRemoteScene view. The list may
 * be null, and convert writes each string as its row is bound.
 */
package com.example.home.ui

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.home.R

/** One row per remote-recording scene, shown in tvItemRemoteScene. */
class SelectRemoteTypeAdapter(layoutResId: Int, list: MutableList<String>?) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId, list) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tvItemRemoteScene, item)
    }
}
