package com.welremex.shdr_sdk.trial.adapter

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.welremex.shdr_sdk.utils.DisplayUtils

/**
 * Spaces the trial rows: a gap above every row and below the last one.
 */
class TrialItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val space = DisplayUtils.dip2px(context, 10f)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(space, space, space, if (parent.getChildAdapterPosition(view) == state.itemCount - 1) space else 0)
    }
}
