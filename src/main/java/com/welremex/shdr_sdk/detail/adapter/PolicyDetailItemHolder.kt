/*
 * Binds one policy-detail card in a RecyclerView from a PolicyDetailItem, choosing between two
 * layouts. bind branches on isCustomerService: the customer-service path shows and rebuilds an
 * extra section, while the new-policy path empties and hides it. Both paths then overwrite the
 * same header labels, product list, insured list and date row. Child views are removed and rebuilt
 * on every bind, because a recycled holder still carries the views from its previous item.
 */
package com.welremex.shdr_sdk.detail.adapter

import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.detail.ui.InsuredView
import com.welremex.shdr_sdk.detail.ui.PolicyDetailSingleItemView
import com.welremex.shdr_sdk.extensions.WRAP_CONTENT
import com.welremex.shdr_sdk.extensions.addItemView
import com.welremex.shdr_sdk.extensions.showVisibility
import com.welremex.shdr_sdk.service.model.Insured
import com.welremex.shdr_sdk.service.model.PolicyDetailItem
import com.welremex.shdr_sdk.utils.DisplayUtils
import com.welremex.shdr_sdk.utils.StringUtils

internal class PolicyDetailItemHolder(private val view: View) : RecyclerView.ViewHolder(view) {
    val tvPolicyNum: TextView = view.findViewById(R.id.tv_policy_num_tpsl)
    val llProductName: LinearLayout = view.findViewById(R.id.ll_product_name_tpsl)
    val rlPolicyDate: PolicyDetailSingleItemView = view.findViewById(R.id.rl_policy_date_tpsl)
    val llInsured: LinearLayout = view.findViewById(R.id.ll_insured_tpsl)
    val llIdPic: LinearLayout = view.findViewById(R.id.ll_idPic_tpsl)
    val rlTakePic: RelativeLayout = view.findViewById(R.id.rl_take_pic_tpsl)
    val tvSerialNum: TextView = view.findViewById(R.id.tv_serial_num_tpsl)
    val ivRemovePolicy: ImageView = view.findViewById(R.id.iv_remove_policy_tpsl)
    /**
     * Holds content only for customer-service items; bindNewPolicy empties and hides it.
     */
    val llCustomerService: LinearLayout = view.findViewById(R.id.ll_customer_service_tpsl)
    val tvPolicyCategory: TextView = view.findViewById(R.id.tv_policy_category_tpsl)
    val tvProductName: TextView = view.findViewById(R.id.tv_product_name_tpsl)

    /**
     * When listener is null, the insured views are built without a click callback.
     */
    fun bind(item: PolicyDetailItem, listener: ((insured: Insured) -> Unit)? = null) {
        if (item.isCustomerService()) {
            bindCustomerService(item, listener)
        } else {
            bindNewPolicy(item, listener)
        }
    }

    private fun bindCustomerService(item: PolicyDetailItem, listener: ((insured: Insured) -> Unit)? = null) {
        llCustomerService.showVisibility()
        // Runs before any rows are added, so rows from an earlier bind of this recycled holder do
        // not pile up.
        llCustomerService.removeAllViews()
        val it = llCustomerService.let {
            PolicyDetailSingleItemView(it.context).apply {
                setProperty("保单号", StringUtils.addSpace(item.content.policyNo, 4), 20f, Color.parseColor("#1FC3F9"))
            }
        }
        llCustomerService.addItemView(it)

        // Section heading, drawn in the footer colour instead of generateTextView's default black.
        val tv = generateTextView("保单产品", llCustomerService.resources.getColor(R.color.footer_text_color_tpsl))
        llCustomerService.addView(tv, WRAP_CONTENT)

        item.content.products.filter { !it.isNewRisk_2 }.forEach {
            llCustomerService.addView(generateTextView("${it.type}-${it.name}"), WRAP_CONTENT)
        }

        val aptDateItem = llCustomerService.let {
            PolicyDetailSingleItemView(it.context).apply {
                setProperty("承保日期", StringUtils.split4First(item.content.aptDateTime))
            }
        }
        llCustomerService.addItemView(aptDateItem)

        tvPolicyCategory.text = "保全申请号"
        tvPolicyNum.text = StringUtils.addSpace(item.content.posNo, 4)
        tvProductName.text = "保全产品"
        val insuredMap = item.map
        // A null map gives null keys, so the insured list stays empty.
        val keys = insuredMap?.keys
        llProductName.removeAllViews()
        item.content.products.filter { it.isNewRisk_2 }.forEach {
            llProductName.addView(generateTextView("${it.type}-${it.name}"), WRAP_CONTENT)
        }

        llInsured.removeAllViews()
        keys?.forEach {
            val iv =
                InsuredView(itemView.context).apply {
                    if (listener == null) {
                        setInsured(it, item.map?.get(it))
                    } else {
                        // Forwards the argument of InsuredView's callback to the caller's
                        // listener.
                        setInsured(it, item.map?.get(it)) {
                            listener(it)
                        }
                    }
                }
            val llp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Only the first key gets no top margin. Three insured therefore get margins of 0, 10
            // and 10 dp, giving gaps between entries but none above the first.
            if (keys.indexOf(it) != 0) {
                llp.topMargin = DisplayUtils.dip2px(itemView.context, 10f)
            }
            llInsured.addView(iv, llp)
        }
        // This shares the date row with bindNewPolicy, which sets its own label and a different
        // date field.
        rlPolicyDate.setProperty("申请日期", StringUtils.split4First(item.content.posDateTime))
    }

    private fun bindNewPolicy(item: PolicyDetailItem, listener: ((insured: Insured) -> Unit)? = null) {
        // The rows are cleared before the section is hidden, so nothing from a previous
        // customer-service bind stays behind.
        llCustomerService.removeAllViews()
        llCustomerService.showVisibility(show = false)
        tvPolicyCategory.text = "投保单号"
        tvPolicyNum.text = StringUtils.addSpace(item.content.prtNo, 4)
        tvProductName.text = "产品名称"
        val insuredMap = item.map
        val keys = insuredMap?.keys
        llProductName.removeAllViews()
        // New-policy cards list only the products whose isNewRisk_2 is false. Products where it is
        // true are not shown.
        item.content.products.filter { !it.isNewRisk_2 }.forEach {
            llProductName.addView(generateTextView("${it.type}-${it.name}"), WRAP_CONTENT)
        }

        llInsured.removeAllViews()
        keys?.forEach {
            val iv =
                InsuredView(itemView.context).apply {
                    if (listener == null) {
                        setInsured(it, item.map?.get(it))
                    } else {
                        setInsured(it, item.map?.get(it)) {
                            listener(it)
                        }
                    }
                }
            val llp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            if (keys.indexOf(it) != 0) {
                llp.topMargin = DisplayUtils.dip2px(itemView.context, 10f)
            }
            llInsured.addView(iv, llp)
        }

        rlPolicyDate.setProperty("投保日期", StringUtils.split4First(item.content.policyDateTime))
    }

    /**
     * Builds one product line: 10 dp top padding, bottom gravity, a single line that is cut off
     * with an ellipsis at the end, and 14 sp text in black unless another colour is passed.
     */
    private fun generateTextView(name: String, textColor: Int = Color.parseColor("#000000")): TextView {
        return TextView(itemView.context).apply {
            setPadding(0, DisplayUtils.dip2px(itemView.context, 10f), 0, 0)
            gravity = Gravity.BOTTOM
            setLines(1)
            ellipsize = TextUtils.TruncateAt.END
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setTextColor(textColor)
            text = name
        }
    }
}
