package com.welremex.shdr_sdk.rectify.adapter

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.welremex.shdr_sdk.utils.DisplayUtils

/**
 * Spaces the check result rows: a gap below the header and each point, none below the last.
 */
class RectifyCheckResultDecoration(context: Context, private val adapter: RectifyCheckResultAdapter) : RecyclerView.ItemDecoration() {

    private val space = DisplayUtils.dip2px(context, 8f)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        outRect.set(0, 0, 0, if (position < adapter.itemCount - 1) space else 0)
    }
}
