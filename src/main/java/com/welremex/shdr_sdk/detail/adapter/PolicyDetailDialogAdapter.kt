/*
 * Drives a RecyclerView of selectable policies with one fixed header row on top, and tracks which
 * policies are checked. Position 0 is the header and position n shows policyList[n-1]. Selection
 * is kept both in each item's isSelected flag and in selectedPolicyList. Row clicks and
 * setAllSelected update both together, then pass the whole list to the listener. setPolicyList
 * must run before any rows appear, and setOnItemSelectedListener before any selection change,
 * because the lateinit listener is called without a check.
 */
package com.welremex.shdr_sdk.detail.adapter

import android.content.Context
import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.service.model.PolicyListItem

@Suppress("NAME_SHADOWING")
class PolicyDetailDialogAdapter(private val context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private lateinit var onItemSelectedListener: OnItemSelectedListener
    private var policyList: ArrayList<PolicyListItem>?= null
    /**
     * The listener receives this list object itself, not a copy; setPolicyList swaps in a new
     * instance, so a list kept by the listener from before stops changing.
     */
    private var selectedPolicyList = ArrayList<PolicyListItem>()
    
    fun setPolicyList(list: ArrayList<PolicyListItem>) {
        this.policyList = list
        // Only the tracked selection is reset; isSelected flags already set on the new items are
        // kept and shown by bind.
        this.selectedPolicyList = ArrayList()
        this.notifyDataSetChanged()
    }

    fun setAllSelected(allSelected: Boolean) {
        policyList?.run {
            this.forEach {
                it.isSelected = allSelected
            }
        }
        selectedPolicyList.clear()
        if (allSelected) {
            // Selected items are added in list order.
            selectedPolicyList.addAll(policyList!!)
        }
        onItemSelectedListener.onItemSelect(selectedPolicyList)
        notifyDataSetChanged()
    }
    
    fun setOnItemSelectedListener(listener: OnItemSelectedListener) {
        this.onItemSelectedListener = listener
    }

    interface OnItemSelectedListener {
        fun onItemSelect(list: ArrayList<PolicyListItem>)
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_ITEM) {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.layout_policy_detail_dialog_item_tpsl, parent, false)
           PolicyDetailDialogHolder(view)
        } else {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.layout_add_policy_dialog_header_tpsl, parent, false)
            HeaderHolder(view)
        }
    }

    override fun getItemCount(): Int {
        return if (policyList == null) {
            0
        } else {
            // One extra slot for the header, so an empty list still yields a count of 1.
            policyList!!.size + 1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PolicyDetailDialogHolder) {
            // The header takes position 0, so position 3 maps to index 2.
            val item = policyList!![position - 1]
            holder.bind(item)
            // The listener is reattached on every bind, so a recycled holder always acts on its
            // current item.
            holder.ivIcon.setOnClickListener {
                // The view's state is flipped first and then copied to the item, so a later rebind
                // shows the same state.
                it.isSelected = !it.isSelected
                item.isSelected = it.isSelected
                if (it.isSelected) {
                    selectedPolicyList.add(item)
                } else {
                    selectedPolicyList.remove(item)
                }
                onItemSelectedListener.onItemSelect(selectedPolicyList)
            }
        } else if (holder is HeaderHolder) {
            holder.bind()
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            TYPE_HEADER
        } else {
            TYPE_ITEM
        }
    }
    
    inner class HeaderHolder(private val view: View): RecyclerView.ViewHolder(view) {
        private val tvContent = view.findViewById<TextView>(R.id.tv_content_tpsl)

        fun bind() {
            val spanned = Html.fromHtml("请选择需要<font color='#FF4100'>合并录制</font><font color='#333333'>的投保单</font>")
            tvContent.text = spanned
        }
    }

    companion object {
        const val TYPE_HEADER = 1
        const val TYPE_ITEM = 2
    }
}
