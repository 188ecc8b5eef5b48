package com.qualevo.login.ui

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qualevo.login.R

/** One popup row per certificate type, shown in tvContent. */
class CertTypeAdapter(list: MutableList<String>, layoutResId: Int) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId, list) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tvContent, item)
    }
}
