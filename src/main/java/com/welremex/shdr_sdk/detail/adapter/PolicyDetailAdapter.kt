/*
 * RecyclerView adapter showing one header row for the applicant, then one row per policy detail
 * item, so position p above 0 maps to policyList[p - 1]. The header comes from setHeaderItem and
 * the rows from setPolicyList. Until a list is set the count is zero, so not even the header
 * appears. With fromDetail true, taps on the header photo and on rows go to the take-photo
 * listener, and rows from the second policy on get a remove button.
 */
package com.welremex.shdr_sdk.detail.adapter

import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.service.model.Applicant
import com.welremex.shdr_sdk.service.model.PolicyDetailItem
import com.welremex.shdr_sdk.utils.DisplayUtils

class PolicyDetailAdapter constructor(
    private val context: Context,
    private val fromDetail: Boolean = true
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_ITEM = 1
    }

    /**
     * Must be set before a header is bound, or reading this lateinit property throws.
     */
    private lateinit var headerItem: HeaderItem
    /**
     * Stays null until a non-null list is passed; later null arguments are ignored, so the last
     * list is kept.
     */
    private var policyList: ArrayList<PolicyDetailItem>? = null
    /**
     * When true, the header root is given a fixed height of 200dp at bind time.
     */
    private var needCrop = false
    /**
     * Receives the applicant from the header photo or an insured value from a row, hence the Any
     * type. Must be set before fromDetail binding clicks fire.
     */
    private lateinit var onTakePhotoListener: (Any) -> Unit
    private lateinit var onRemovePolicyListener: (PolicyDetailItem) -> Unit

    fun setHeaderItem(item: HeaderItem, needCrop: Boolean = false) {
        this.headerItem = item
        this.needCrop = needCrop
        notifyDataSetChanged()
    }

    fun setPolicyList(policyList: ArrayList<PolicyDetailItem>?) {
        if (policyList == null) {
            return
        }

        this.policyList = policyList

        Log.d("policydetail_activity", "policyList size = ${this.policyList?.size}")

        notifyDataSetChanged()
    }

    fun setOnTakePhotoListener(listener: (Any) -> Unit) {
        this.onTakePhotoListener = listener
    }

    fun setOnRemovePolicyListener(listener: (PolicyDetailItem) -> Unit) {
        this.onRemovePolicyListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_HEADER) {
            PolicyDetailHeaderHolder(
                LayoutInflater.from(context)
                    .inflate(
                        R.layout.layout_policy_detail_header_tpsl,
                        parent, false
                    )
            )
        } else {
            PolicyDetailItemHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.layout_policy_detail_item_tpsl, parent, false
                )
            )
        }
    }

    /**
     * The extra one is the header row.
     */
    override fun getItemCount(): Int {
        return if (policyList == null) {
            0
        } else policyList!!.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PolicyDetailHeaderHolder) {
            holder.bind(headerItem, fromDetail)
            Log.d("policydetail_activity", "header uri = ${headerItem.uri}")

            if (fromDetail) {
                // The lambda reads headerItem when clicked, so a later setHeaderItem changes what
                // is passed.
                holder.ivPic.setOnClickListener { onTakePhotoListener(headerItem.applicant) }
            }

            if (needCrop) {
                val rootParams = holder.rlRoot.layoutParams
                rootParams.height = DisplayUtils.dip2px(context, 200.0f)
                holder.rlRoot.layoutParams = rootParams
            }

        } else if (holder is PolicyDetailItemHolder) {
            // Serial numbers show only with two or more policies. Because the header takes
            // position 0, position is already the 1-based index: with three policies the rows read
            // 1, 2, 3.
            if (policyList!!.size >= 2) {
                holder.tvSerialNum.visibility = View.VISIBLE
                holder.tvSerialNum.text = position.toString()
            } else {
                holder.tvSerialNum.visibility = View.GONE
            }

            if (fromDetail) {
                // The first policy (position 1) never gets a remove button; from position 2 on it
                // is visible.
                if (position >= 2) {
                    holder.ivRemovePolicy.visibility = View.VISIBLE
                    holder.ivRemovePolicy.setOnClickListener {
                        // Uses the position captured at bind time, so it indexes the list as it
                        // was when this row was bound.
                        onRemovePolicyListener(
                            policyList!![position - 1]
                        )
                    }
                } else {
                    holder.ivRemovePolicy.visibility = View.GONE
                }
                holder.bind(policyList!![position - 1]) { insured -> onTakePhotoListener(insured) }
            } else {
                holder.bind(policyList!![position - 1])
            }
        }

    }

    /**
     * Position 0 is always the header; every other position is a policy row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            TYPE_HEADER
        } else TYPE_ITEM
    }

    /**
     * uri is mutable and only read here for logging when the header is bound.
     */
    data class HeaderItem constructor(val applicant: Applicant, var uri: Uri? = null)
}
