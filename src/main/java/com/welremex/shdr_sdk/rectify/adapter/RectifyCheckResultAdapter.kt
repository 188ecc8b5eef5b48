/*
 * Shows a list of check points under one header row in a RecyclerView. setCheckResult stores the
 * list and refreshes the view. getItemCount then reports one extra row, and getItemViewType makes
 * position 0 the header. onBindViewHolder shifts every later position down by one to index the
 * list. Both holders read the stored list, so nothing binds until setCheckResult has run.
 */
package com.welremex.shdr_sdk.rectify.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.service.model.CheckPoint

class RectifyCheckResultAdapter(private val context: Context) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TYPE_HEADER = 1
        const val TYPE_ITEM = 2
    }

    /**
     * Null until setCheckResult runs. While it is null the adapter reports zero rows, so neither
     * bind, both of which dereference it with !!, is reached.
     */
    private var checkResultList: ArrayList<CheckPoint>? = null

    fun setCheckResult(list: ArrayList<CheckPoint>) {
        this.checkResultList = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER -> HeaderHolder(LayoutInflater.from(context).inflate(R.layout.layout_rectify_result_header_tpsl, parent, false))
            else -> ItemHolder(LayoutInflater.from(context).inflate(R.layout.layout_rectify_check_result_tpsl, parent, false))
        }
    }

    override fun getItemCount(): Int {
        // One row more than the list holds, for the header. Three check points give 4 rows, and an
        // empty list still gives 1 header row.
        return if (checkResultList == null) return 0 else checkResultList!!.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderHolder) {
            holder.bind()
        } else if (holder is ItemHolder) {
            // Position 0 is the header, so row 1 shows list element 0 and row 3 shows element 2.
            holder.bind(checkResultList!![position - 1])
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) TYPE_HEADER else TYPE_ITEM
    }

    inner class HeaderHolder(private val view: View) : RecyclerView.ViewHolder(view) {

        val llFailHint: LinearLayout = view.findViewById(R.id.ll_fail_hint_tpsl)
        val tvFailHint: TextView = view.findViewById(R.id.tv_fail_hint_tpsl)

        fun bind() {
            val countOfCheckResults =  checkResultList!!.size
            // The header text is the list size followed by a fixed suffix, so five check points
            // give "5" plus the suffix.
            val string = "$countOfCheckResults"  + "项不通过"
            tvFailHint.text = string
            val color = Color.parseColor("#FF4100")
            tvFailHint.setTextColor(color)
        }

    }

    inner class ItemHolder(private val view: View) : RecyclerView.ViewHolder(view) {

        val tvStepName: TextView = view.findViewById(R.id.tv_step_name_tpsl)
        val tvFailReason: TextView = view.findViewById(R.id.tv_fail_reason_tpsl)

        fun bind(item: CheckPoint) {
            tvStepName.text = item.stepName
            tvFailReason.text = "原因: " + item.pointCheckDesc
        }

    }

}
