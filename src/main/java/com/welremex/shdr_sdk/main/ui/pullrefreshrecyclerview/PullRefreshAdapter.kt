/*
 * Backs a pull-to-refresh policy list. When there is data, it shows a header row from an
 * IPullRefreshHeader, one row per PolicyListItem and a footer. When the list is empty, it shows
 * only the header plus one empty-or-error row. setPolicyList swaps the data together with an
 * optional exception type and message, then redraws everything. getItemCount and getItemViewType
 * derive the row layout from those fields, onCreateViewHolder picks a holder per type, and
 * onBindViewHolder fills it. setRefreshHeader must run before the first header row is created,
 * because refreshHeader is lateinit. Row clicks, the copy button and the error-row button are all
 * forwarded to the single OnItemClickListener.
 */
package com.welremex.shdr_sdk.main.ui.pullrefreshrecyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.extensions.showVisibility
import com.welremex.shdr_sdk.service.model.PolicyListItem

/**
 * 我的保单列表adapter
 * */
class PullRefreshAdapter(private val context: Context, private val from: String) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * 保单列表数据
     * */
    private var policyList: ArrayList<PolicyListItem>? = null

    /**
     * 异常类型（token失效、补单项为空、未查询到缓存点击重新加载）
     * */
    private var exceptionType: Int? = null

    /**
     * 异常类型提示文案（token失效、补单项为空、未查询到缓存点击重新加载）
     * */
    private var errorMessage: String? = null


    /**
     * 重新加载点击监听
     * */
    private var onItemClickListener: OnItemClickListener? = null

    /**
     * 提供设置刷新列表
     *
     * */
    fun setPolicyList(
        data: ArrayList<PolicyListItem>,
        exceptionType: Int? = null,
        errorMessage: String? = null
    ) {
        // The list is stored as given. exceptionType only changes what is drawn when the list is
        // empty.
        this.policyList = data
        this.exceptionType = exceptionType
        this.errorMessage = errorMessage
        // A full redraw is used because both the row count and the row types may change.
        notifyDataSetChanged()
    }

    /**
     * 设置表头(下拉刷新中头部提示，查询中，展示最近3个月的双录单和保全单)
     * */
    private lateinit var refreshHeader: IPullRefreshHeader

    fun setRefreshHeader(refreshHeader: IPullRefreshHeader) {
        this.refreshHeader = refreshHeader
    }

    /**
     * 添加item点击监听
     * */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.onItemClickListener = listener
    }

    /**
     * The header row wraps the one view held by refreshHeader instead of inflating a layout, so
     * the same view instance backs every header holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER -> HeaderHolder(refreshHeader.headerView)
            TYPE_FOOTER -> {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.layout_footer_holder_tpsl, parent, false)
                FooterHolder(view)
            }
            // Empty and exception rows share one layout and one holder class; they differ only in
            // whether bind() is called in onBindViewHolder.
            TYPE_EMPTY -> {
                val view = LayoutInflater.from(context).inflate(R.layout.layout_empty_holder_tpsl, parent, false)
                //空列表holder
                EmptyHolder(view)
            }
            TYPE_EXCEPTION -> {
                val view = LayoutInflater.from(context).inflate(R.layout.layout_empty_holder_tpsl, parent, false)
                //补单为空
                EmptyHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.layout_policy_list_item_tpsl, parent, false)
                PolicyListItemHolder(view)
            }
        }
    }


    /**
     * Example: three items give 5 rows (header at 0, data at 1 to 3, footer at 4). An empty list
     * gives 2 rows (header plus the empty or error row, no footer). A null list gives 0 rows, so
     * not even the header shows before the first setPolicyList.
     */
    override fun getItemCount(): Int {
        return when {
            policyList == null -> 0
            policyList!!.size == 0 -> 2
            else -> policyList!!.size + 2 //2:header,footer
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is EmptyHolder -> {
                // With no exception type, the empty row keeps whatever the inflated layout shows
                // by default.
                if (exceptionType != null) {
                    holder.bind()
                }
            }
            is PolicyListItemHolder -> {
                // Data rows start at position 1 because position 0 is the header.
                val item = policyList!![position - 1]
                holder.bind(item)
                // Only the "pending" list makes whole rows clickable. The item is carried in the
                // view tag so one shared listener can serve every row.
                if (from == "pending") {
                    holder.itemView.tag = item
                    holder.itemView.setOnClickListener(onClickListener)
                }
                // Customer-service items copy policyNo and posNo joined by two spaces; other items
                // copy prtNo, and a null value is sent as an empty string.
                holder.tvCopy.setOnClickListener {
                    var copyStr: String? = ""
                    if (item.isCustomerService()) {
                        copyStr = "${item.policyNo}  ${item.posNo}"
                    }else{
                        copyStr = item.prtNo
                    }
                    onItemClickListener?.onPolicyNumCopy(copyStr ?: "")
                }
            }
        }
    }

    /**
     * Reads back the item that onBindViewHolder stored in the clicked view's tag.
     */
    private val onClickListener: View.OnClickListener = View.OnClickListener {
        val item = it.tag as PolicyListItem
        onItemClickListener?.onItemClick(item)
    }

    interface OnItemClickListener {
        /**
         * item点击监听
         * */
        fun onItemClick(item: PolicyListItem)

        /**
         * 复制
         * */
        fun onPolicyNumCopy(policyNum: String)

        /**
         * 重新加载
         * */
        fun onRefresh()

        /**
         * 退出重新登录
         * */
        fun onExit()
    }


    /**
     * A null list never reaches here, since getItemCount returns 0. Example: with 3 items
     * itemCount is 5, so position 4 is the footer and positions 1 to 3 are data.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            policyList?.size == 0 -> {
                //空列表
                when (position) {
                    0 -> TYPE_HEADER
                    else -> if (exceptionType != null) TYPE_EXCEPTION else TYPE_EMPTY
                }
            }
            position == 0 -> TYPE_HEADER
            position == itemCount - 1 -> TYPE_FOOTER
            else -> TYPE_DATA
        }
    }

    companion object {
        const val TYPE_HEADER = 0 //header
        const val TYPE_DATA = 1 //data
        const val TYPE_FOOTER = 2 //footer
        const val TYPE_EMPTY = 3 //空列表
        const val TYPE_EXCEPTION = 4 //补单项为空
    }


    /**
     * Declared inner so bind() can read the adapter's exceptionType, errorMessage and listener.
     */
    inner class EmptyHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        val ivEmptyPolicy = view.findViewById<ImageView>(R.id.iv_empty_list_tpsl)
        val tvHint = view.findViewById<TextView>(R.id.tv_empty_list_hint_tpsl)
        val tvRefresh = view.findViewById<TextView>(R.id.tv_empty_list_tpsl)

        fun bind() {
            // Value 0 shows the token icon and a re-login button that calls onExit. Values 1, 2
            // and 3 show the error icon and a reload button that calls onRefresh. Any other value
            // leaves the layout's defaults. A non-null errorMessage replaces the default hint
            // text.
            when (exceptionType) {
                1, 2 -> {//补充双录
                    ivEmptyPolicy.setImageResource(R.drawable.icon_query_error_tpsl)
                    tvHint.text = errorMessage ?: view.context.resources.getString(R.string.data_abnormal_list_tpsl)
                    tvRefresh.showVisibility()
                    tvRefresh.text = "重新加载"
                    tvRefresh.setOnClickListener {
                        onItemClickListener?.onRefresh()
                    }
                }

                3 -> {//调度
                    ivEmptyPolicy.setImageResource(R.drawable.icon_query_error_tpsl)
                    tvHint.text = errorMessage ?: view.context.resources.getString(R.string.data_abnormal_list_tpsl)
                    tvRefresh.showVisibility()
                    tvRefresh.text = "重新加载"
                    tvRefresh.setOnClickListener {
                        onItemClickListener?.onRefresh()
                    }
                }

                0 -> {//token
                    ivEmptyPolicy.setImageResource(R.drawable.icon_token_overdue_tpsl)
                    tvHint.text = errorMessage ?: view.context.resources.getString(R.string.re_login_tpsl)
                    tvRefresh.showVisibility()
                    tvRefresh.text = "重新登录"
                    tvRefresh.setOnClickListener {
                        onItemClickListener?.onExit()
                    }
                }
            }
        }
    }

}
