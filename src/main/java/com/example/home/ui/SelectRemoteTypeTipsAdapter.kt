/*
 * Unlike SelectRemoteTypeAdapter, this takes the list first and the layout second, and the list
 * cannot be null. The row layout must contain tvItemRemoteSceneTip.
 */
package com.example.home.ui

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.home.R

/** One row per scene tip, shown in tvItemRemoteSceneTip. */
class SelectRemoteTypeTipsAdapter(list: MutableList<String>, layoutResId: Int) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId, list) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tvItemRemoteSceneTip, item)
    }
}
