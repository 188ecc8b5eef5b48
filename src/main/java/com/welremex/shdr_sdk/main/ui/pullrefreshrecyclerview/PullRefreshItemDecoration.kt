package com.welremex.shdr_sdk.main.ui.pullrefreshrecyclerview

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.welremex.shdr_sdk.utils.DisplayUtils

/**
 * Spaces the policy rows by view type: data rows get a gap above and at the sides; header,
 * footer and empty rows none.
 */
class PullRefreshItemDecoration(context: Context?, private val adapter: PullRefreshAdapter) : RecyclerView.ItemDecoration() {

    private val space = context?.let { DisplayUtils.dip2px(it, 10f) } ?: 0

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position != RecyclerView.NO_POSITION && adapter.getItemViewType(position) == PullRefreshAdapter.TYPE_DATA) {
            outRect.set(space, space, space, 0)
        }
    }
}
