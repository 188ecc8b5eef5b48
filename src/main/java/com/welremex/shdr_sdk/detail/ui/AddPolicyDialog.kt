/*
 * Bottom dialog that lists policy items for multi-select and passes the chosen ones to a confirm
 * listener. initView sizes and anchors the dialog, wires the adapter through initRv and starts the
 * confirm button disabled. After that, adapter selection events replace selectedList and refresh
 * both the select-all icon and the confirm state. setPolicyList resets everything for a new list.
 * It must run after initView, since it uses the lateinit adapter and looks up views. Builder only
 * collects the three constructor arguments.
 */
package com.welremex.shdr_sdk.detail.ui

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BaseDialog
import com.welremex.shdr_sdk.detail.adapter.PolicyDetailDialogAdapter
import com.welremex.shdr_sdk.extensions.setClickState
import com.welremex.shdr_sdk.service.model.PolicyListItem
import com.welremex.shdr_sdk.utils.DisplayUtils

import java.util.ArrayList

/**
 * 项目描述：
 *      添加险种弹窗
 */


class AddPolicyDialog(
    private val _context: Context,
    private var policyList: ArrayList<PolicyListItem>,
    private val onConfirmListener: OnConfirmListener
): BaseDialog(_context) {

    /**
     * Replaced, not filled in place, by the list that onItemSelect reports; confirm passes this
     * current reference to onConfirm.
     */
    private var selectedList = arrayListOf<PolicyListItem>()

    private val onClickListener = View.OnClickListener {
        onConfirmListener.onConfirm(selectedList)
        dismiss()
    }

    interface OnConfirmListener {
        fun onConfirm(policyList: ArrayList<PolicyListItem>)
    }

    override fun getLayoutResId(): Int {
        return R.layout.layout_policy_detail_dialog_tpsl
    }

    private lateinit var adapter: PolicyDetailDialogAdapter

    override fun initView() {
        setWidth(WindowManager.LayoutParams.MATCH_PARENT)
        // Full width and a fixed 350dp height, converted to pixels, anchored to the bottom.
        setHeight(DisplayUtils.dip2px(context, 350f))
        setGravity(Gravity.BOTTOM)
        setAnim(R.style.anim_bottom_dialog)
        initRv()
        // The label shows the item count, e.g. five items give 全选(5项).
        findViewById<TextView>(R.id.tv_total_num_tpsl).text = "全选(${policyList.size}项)"
        findViewById<ImageView>(R.id.iv_select_all_tpsl).setOnClickListener {
            // Flips the icon's own selected state first, then passes that new state to
            // adapter.setAllSelected.
            it.isSelected = !it.isSelected
            adapter.setAllSelected(it.isSelected)
        }
        findViewById<TextView>(R.id.tv_confirm_tpsl).setOnClickListener {
            onConfirmListener.onConfirm(selectedList)
            dismiss()
        }

        // Confirm starts disabled; only onItemSelect reporting a non-empty list enables it.
        findViewById<TextView>(R.id.tv_confirm_tpsl).setClickState(false)
    }

    fun setPolicyList(list: ArrayList<PolicyListItem>) {
        // Drops the prior selection and sets every item's isSelected to false, so the new list
        // starts unselected; e.g. three items all become false and the label reads 全选(3项).
        selectedList.clear()
        this.policyList = list
        for (item in policyList) {
            item.isSelected = false
        }
        findViewById<TextView>(R.id.tv_total_num_tpsl).text = "全选(${policyList.size}项)"
        findViewById<ImageView>(R.id.iv_select_all_tpsl).isSelected = false
        findViewById<TextView>(R.id.tv_confirm_tpsl).setClickState(false)
        adapter.setPolicyList(policyList)
    }

    private fun initRv() {
        adapter = PolicyDetailDialogAdapter(context)
        findViewById<RecyclerView>(R.id.rv_tpsl).adapter = adapter
        findViewById<RecyclerView>(R.id.rv_tpsl).layoutManager = LinearLayoutManager(context)
        adapter.setPolicyList(policyList)
        adapter.setOnItemSelectedListener(object : PolicyDetailDialogAdapter.OnItemSelectedListener {
            override fun onItemSelect(list: ArrayList<PolicyListItem>) {
                // 设置“全选”展示状态
                findViewById<ImageView>(R.id.iv_select_all_tpsl).isSelected = list.size == policyList.size
                selectedList = list
                Log.d("add_policy_dialog", selectedList.size.toString())
                // 设置确定按钮可用状态
                findViewById<TextView>(R.id.tv_confirm_tpsl).setClickState(selectedList.size != 0)
            }
        })
    }

    class Builder {
        private lateinit var context: Context
        private lateinit var policyList: ArrayList<PolicyListItem>
        private lateinit var onConfirmListener: OnConfirmListener

        fun setContext(context: Context): Builder {
            this.context = context
            return this
        }

        fun setPolicyList(list: ArrayList<PolicyListItem>): Builder {
            this.policyList = list
            return this
        }

        fun setOnConfirmListener(listener: OnConfirmListener): Builder {
            this.onConfirmListener = listener
            return this
        }

        /**
         * build reads all three lateinit fields, so every setter must be called first or it throws
         * UninitializedPropertyAccessException.
         */
        fun build(): AddPolicyDialog = AddPolicyDialog(context, policyList, onConfirmListener)
    }
}
