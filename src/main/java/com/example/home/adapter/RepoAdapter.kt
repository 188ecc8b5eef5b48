/*
 * Feeds paged Repo items to a RecyclerView. Each repo_item holder looks up its three text views
 * once, and binding copies the name, description and star count into them. DIFF matches rows
 * across page updates by id, then redraws a matched row only when data-class equality over all
 * four fields fails.
 */
package com.example.home.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.example.home.R
import com.example.home.bean.Repo

/** The paged repository list of HomeExampleFragment, one repo_item per repository. */
class RepoAdapter : PagingDataAdapter<Repo, RepoAdapter.RepoViewHolder>(DIFF) {

    class RepoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.name_text)
        val description: TextView = view.findViewById(R.id.description_text)
        val stars: TextView = view.findViewById(R.id.star_count_text)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RepoViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.repo_item, parent, false))

    override fun onBindViewHolder(holder: RepoViewHolder, position: Int) {
        // getItem gives null for a placeholder that has not loaded yet, and the recycled row then
        // keeps its old text.
        val repo = getItem(position) ?: return
        holder.name.text = repo.name
        holder.description.text = repo.description
        // The count is converted to text because setText with an Int would be read as a string
        // resource id.
        holder.stars.text = repo.stars.toString()
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<Repo>() {
            override fun areItemsTheSame(oldItem: Repo, newItem: Repo) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: Repo, newItem: Repo) = oldItem == newItem
        }
    }
}
