/*
 * LoadStateAdapter shows this footer only while the state is Loading or Error, so binding only has
 * to choose between the spinner and the retry button.
 */
package com.example.common.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.paging.LoadState
import androidx.paging.LoadStateAdapter
import androidx.recyclerview.widget.RecyclerView
import com.example.common.R

/** Load-state footer of a paged list: a spinner while loading, a retry button after an error. */
class FooterAdapter(private val retry: () -> Unit) : LoadStateAdapter<FooterAdapter.FooterViewHolder>() {

    class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * The click listener is set once per holder, not on each bind, and always calls the retry
     * lambda given to the constructor.
     */
    override fun onCreateViewHolder(parent: ViewGroup, loadState: LoadState) = FooterViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.paging_footer_item, parent, false)
    ).also { holder -> holder.itemView.findViewById<View>(R.id.bt_retry).setOnClickListener { retry() } }

    override fun onBindViewHolder(holder: FooterViewHolder, loadState: LoadState) {
        // Exactly one of the two views shows, because a displayed state is either Loading or
        // Error.
        holder.itemView.findViewById<View>(R.id.progress_bar).isVisible = loadState is LoadState.Loading
        holder.itemView.findViewById<View>(R.id.bt_retry).isVisible = loadState is LoadState.Error
    }
}
