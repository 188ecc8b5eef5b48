/*
 * Shows preview check results in a RecyclerView with one extra footer row at the end, and tracks
 * which results the user has picked. setPreviewResultList replaces the data and starts the
 * selection with the forced items, meaning items whose signature is needed but has not passed.
 * setAllSelected and row taps then update each item's isSelect flag and the shared selectedList,
 * and report the list to the listener after every change. A listener must be registered before
 * setAllSelected is called or a row is tapped, because the listener field is lateinit. Each bound
 * row shows a status badge chosen from showPreviewResult, isPass and docSignNeed.
 */
package com.welremex.shdr_sdk.record.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.extensions.showVisibility
import com.welremex.shdr_sdk.record.model.PreviewResult

class PreviewResultAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Stays null until setPreviewResultList is called, and while it is null the adapter reports
     * zero rows, not even the footer.
     */
    private var previewResultList: ArrayList<PreviewResult>? = null
    /**
     * Holds the items currently chosen and is passed by reference to the listener on each
     * callback; forced items are kept in it on every path.
     */
    private var selectedList: ArrayList<PreviewResult> = ArrayList()

    /**
     * 设置预检测试列表
     * @param list ArrayList<PreviewResult>
     */
    fun setPreviewResultList(list: ArrayList<PreviewResult>) {
        previewResultList = list
        // A new list is created here instead of clearing the old one, so a list handed to the
        // listener earlier keeps its contents.
        selectedList = ArrayList()
        previewResultList?.let {
            for (item in it) {
                if (forceSelect(item)) selectedList.add(item)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * 全部选中
     */
    fun setAllSelected(allSelected: Boolean) {
        previewResultList?.forEach {
            // Forced items stay selected even when everything is being cleared.
            it.isSelect = if (forceSelect(it)) true else allSelected
        }
        selectedList.clear()
        if (allSelected) {
            // Throws if this runs before setPreviewResultList. Clearing the list first stops items
            // from being added twice.
            selectedList.addAll(previewResultList!!)
        } else {
            previewResultList?.let { list ->
                list.forEach {
                    if (forceSelect(it)) {
                        selectedList.add(it)
                    }
                }
            }
        }
        notifyDataSetChanged()
        // The listener is lateinit, so this throws UninitializedPropertyAccessException if none
        // was registered.
        onItemSelectedListener.onItemSelect(selectedList)
    }

    /**
     * 需要签字且签字未通过的条目强制选中
     */
    private fun forceSelect(item: PreviewResult): Boolean {
        // Both flags are nullable, and null in either one counts as not forced.
        return item.docSignResult == false && item.docSignNeed == true
    }

    /**
     * 条目选中接口
     */
    interface OnItemSelectedListener {
        fun onItemSelect(list: ArrayList<PreviewResult>)
    }

    private lateinit var onItemSelectedListener: OnItemSelectedListener

    fun setOnItemSelectedListener(listener: OnItemSelectedListener) {
        onItemSelectedListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_ITEM) {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.layout_preview_result_item_tpsl, parent, false)
            ItemHolder(view)
        } else {
            val view =
                LayoutInflater.from(context).inflate(R.layout.layout_footer_holder_tpsl, parent, false)
            FooterHolder(view)
        }
    }

    // 末尾多出一项用于底部视图
    override fun getItemCount(): Int = previewResultList?.run { this.size + 1 } ?: 0

    companion object {
        const val TYPE_ITEM = 1
        const val TYPE_FOOTER = 2
    }

    override fun getItemViewType(position: Int): Int {
        // With three results itemCount is 4, so position 3 is the footer and positions 0 to 2 are
        // items.
        return if (position == itemCount - 1) TYPE_FOOTER else TYPE_ITEM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemHolder) {
            // Positions map straight onto the list because the footer comes after the last item.
            val item = previewResultList!![position]
            // The step number shown to the user starts at one.
            holder.bind(item, position + 1)
            if (forceSelect(item)) {
                // Forced rows cannot be toggled by a tap, so they stay in selectedList.
                holder.itemView.isClickable = false
            } else {
                holder.itemView.setOnClickListener {
                    // The icon's selected state drives the toggle, and that state is copied into
                    // the item and the shared list.
                    holder.ivSelect.isSelected = !holder.ivSelect.isSelected
                    item.isSelect = holder.ivSelect.isSelected
                    if (holder.ivSelect.isSelected) {
                        selectedList.add(item)
                    } else {
                        selectedList.remove(item)
                    }
                    onItemSelectedListener.onItemSelect(selectedList)
                }
            }
        }
    }

    inner class ItemHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        val ivSelect: ImageView = view.findViewById(R.id.iv_select_tpsl)
        val tvStepNum: TextView = view.findViewById(R.id.tv_step_num_tpsl)
        val tvPass: TextView = view.findViewById(R.id.tv_pass_tpsl)
        val tvStepName: TextView = view.findViewById(R.id.tv_step_name_tpsl)
        val tvFailReason: TextView = view.findViewById(R.id.tv_fail_reason_tpsl)

        @Suppress("DuplicatedCode")
        fun bind(item: PreviewResult, position: Int) {
            tvStepNum.text = position.toString()
            tvStepName.text = item.stepName
            // Reset on every bind because holders are reused; only the failure case that needs a
            // signature disables it again.
            ivSelect.isEnabled = true
            ivSelect.isSelected = item.isSelect
            if (item.showPreviewResult) {
                if (item.isPass) {
                    when (item.docSignNeed) {
                        null, false -> {
                            tvPass.setBackgroundResource(R.drawable.bg_pass_tpsl)
                            tvPass.setTextColor(Color.parseColor("#FFFFFF"))
                            tvPass.text = "已通过"
                            tvFailReason.showVisibility(false)
                        }
                        true -> {
                            tvPass.setBackgroundResource(R.drawable.bg_pass_tpsl)
                            tvPass.setTextColor(Color.parseColor("#FFFFFF"))
                            tvPass.text = "已签字"
                            tvFailReason.showVisibility(false)
                        }
                    }
                } else {
                    when (item.docSignNeed) {
                        null, false -> {
                            tvPass.setBackgroundResource(R.drawable.bg_fail_tpsl)
                            tvPass.setTextColor(Color.parseColor("#FFFFFF"))
                            tvPass.text = "不通过"
                            tvFailReason.showVisibility()
                            tvFailReason.text = "原因: ${item.failReason}"
                        }
                        true -> {
                            ivSelect.isEnabled = false
                            tvPass.setBackgroundResource(R.drawable.bg_fail_tpsl)
                            tvPass.setTextColor(Color.parseColor("#FFFFFF"))
                            tvPass.text = "不通过"
                            tvFailReason.showVisibility()
                            tvFailReason.text = "原因: ${item.docSignFailReason}"
                        }
                    }
                }
            } else {
                // Results that are not shown yet get a grey pending badge, whatever their isPass
                // value.
                tvPass.setBackgroundResource(R.drawable.bg_no_check_tpsl)
                tvPass.setTextColor(Color.parseColor("#9E9E9E"))
                tvPass.text = "待人工审核"
                tvFailReason.showVisibility(false)
            }
        }
    }

    inner class FooterHolder(view: View) : RecyclerView.ViewHolder(view)
}
