/*
 * Feeds a RecyclerView from a policy list. It shows one empty-state row when the list is empty and
 * one policy row per item otherwise. The activity supplies the list through setPolicyList and
 * receives row clicks and copy requests through OnItemClickListener. One shared click listener
 * finds the clicked item from the tag that onBindViewHolder stores on each row view.
 */
package com.welremex.shdr_sdk.trial.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.main.ui.pullrefreshrecyclerview.PolicyListItemHolder
import com.welremex.shdr_sdk.service.model.PolicyListItem

class TrialAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var onItemClickListener : OnItemClickListener? = null
    private var policyList : ArrayList<PolicyListItem>? = null

    /**
     * One listener serves all rows; it works only because onBindViewHolder sets itemView.tag to
     * the row's item.
     */
    private val onClickListener = View.OnClickListener {
        val item = it.tag as PolicyListItem
        onItemClickListener?.onItemClick(item)
    }

    fun setPolicyList(list: ArrayList<PolicyListItem>) {
        this.policyList = list
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener : OnItemClickListener){
        this.onItemClickListener = listener
    }

    companion object{
        const val TYPE_EMPTY = 0
        const val TYPE_ITEM = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_ITEM) {
            val itemView =
                LayoutInflater.from(context).inflate(R.layout.layout_policy_list_item_tpsl, parent, false)
            PolicyListItemHolder(itemView)
        } else {
            val itemView =
                LayoutInflater.from(context).inflate(R.layout.layout_empty_holder_tpsl, parent, false)
            EmptyHolder(itemView)
        }
    }

    override fun getItemCount(): Int {
        // A null list means nothing is loaded, so there are 0 rows. An empty list gives 1 row for
        // the empty holder, and otherwise there is one row per item, e.g. 5 items give 5 rows.
        return if (policyList == null) {
            0
        } else if (policyList!!.size == 0) {
            1
        } else {
            policyList!!.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Not reached while policyList is null, because the count is then 0. An empty list makes
        // its single row the empty type.
        return if (policyList!!.size == 0) {
            TYPE_EMPTY
        } else {
            TYPE_ITEM
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The EmptyHolder needs no binding.
        if (holder is PolicyListItemHolder) {
            val item = policyList!![position]
            holder.bind(item)
            holder.itemView.tag = item
            holder.itemView.setOnClickListener(onClickListener)
            holder.tvCopy.setOnClickListener {
                // A non-customer-service policy copies prtNo, or an empty string if that is null.
                // A customer-service policy copies policyNo and posNo joined by two spaces.
                var policyNum:String = if(!item.isCustomerService()){item.prtNo ?: ""}else{item.policyNo+"  "+item.posNo}
                onItemClickListener?.onPolicyNumCopy(policyNum)
            }
        }
    }

    inner class EmptyHolder(private val view: View) : RecyclerView.ViewHolder(view)


    interface OnItemClickListener {
        fun onItemClick(item:PolicyListItem)
        fun onPolicyNumCopy(policyNum:String)
    }
}
