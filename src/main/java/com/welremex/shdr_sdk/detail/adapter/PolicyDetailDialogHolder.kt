/*
 * Binds one policy row: the check icon from the item's selection flag, the print number, the first
 * insured's name (blank when there is none) and the policy date shortened by
 * StringUtils.split4First.
 */
package com.welremex.shdr_sdk.detail.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.service.model.PolicyListItem
import com.welremex.shdr_sdk.utils.StringUtils

class PolicyDetailDialogHolder(private val view: View): RecyclerView.ViewHolder(view) {
    val ivIcon = view.findViewById<ImageView>(R.id.iv_icon_tpsl)
    val tvPolicyNum = view.findViewById<TextView>(R.id.tv_policy_num_tpsl)
    val tvName = view.findViewById<TextView>(R.id.tv_name_tpsl)
    val tvInsuredTime = view.findViewById<TextView>(R.id.tv_insured_time_tpsl)
    
    fun bind(item: PolicyListItem) {
        // isSelected is nullable, and the assertion throws if it is unset, so it must be set
        // before binding.
        val selected = item.isSelected!!
        ivIcon.isSelected = selected
        tvPolicyNum.text = item.prtNo
        if (!item.insureds.isNullOrEmpty()) {
            val insured = item.insureds[0]
            tvName.text = insured.name
        } else {
            tvName.text = ""
        }
        val insuredDate = StringUtils.split4First(item.policyDateTime)
        tvInsuredTime.text = "投保日期: $insuredDate"
    }
}
