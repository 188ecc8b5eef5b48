/*
 * A plain ViewHolder that wraps a header view, with no binding logic.
 */
package com.welremex.shdr_sdk.main.ui.pullrefreshrecyclerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class HeaderHolder(private val view: View): RecyclerView.ViewHolder(view)
