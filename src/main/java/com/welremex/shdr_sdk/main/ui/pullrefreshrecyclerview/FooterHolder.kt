/*
 * A plain ViewHolder that wraps a footer view, with no binding logic.
 */
package com.welremex.shdr_sdk.main.ui.pullrefreshrecyclerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class FooterHolder(private val view: View): RecyclerView.ViewHolder(view)
