package com.welremex.shdr_sdk.detail.adapter

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.welremex.shdr_sdk.utils.DisplayUtils

/**
 * Spaces the detail cards: a gap above each card and below the last one.
 */
class PolicyDetailItemDecoration(private val adapter: PolicyDetailAdapter, context: Context) : RecyclerView.ItemDecoration() {

    private val space = DisplayUtils.dip2px(context, 10f)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        outRect.set(space, space, space, if (position == adapter.itemCount - 1) space else 0)
    }
}
