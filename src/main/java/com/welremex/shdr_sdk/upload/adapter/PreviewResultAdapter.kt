/*
 * Feeds a RecyclerView with per-step preview check results, or with a single placeholder row when
 * the result list is empty. setPreviewResultList stores the list and the replay flag, then
 * triggers a full rebind. getItemCount and getItemViewType lay out a header at position 0, one row
 * per result and a footer at the last position. onBindViewHolder maps adapter positions back to
 * list indices, lets the header count failures over the whole list, and wires each row's replay
 * area to the listener set through setOnReplayListener. The three constructor flags only matter
 * when the list is empty, where they pick which placeholder layout is shown.
 */
package com.welremex.shdr_sdk.upload.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.extensions.setClickState
import com.welremex.shdr_sdk.extensions.showVisibility
import com.welremex.shdr_sdk.main.ui.pullrefreshrecyclerview.FooterHolder
import com.welremex.shdr_sdk.record.model.PreviewResult
import com.welremex.shdr_sdk.upload.fragment.PreviewResultFragment

/**
 * The flags are fixed for the adapter's lifetime; when more than one is true, isSelfRead wins over
 * isOtherDevice, which wins over isVideoNotFound (see getItemViewType).
 */
class PreviewResultAdapter(
    private val context: Context,
    private val isOtherDevice: Boolean = false, //  是否在其他设备该用户作答
    private val isSelfRead: Boolean = false, //  自读版本
    private val isVideoNotFound: Boolean = false,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays null until setPreviewResultList is first called; getItemCount reports 0 in that state,
     * so no rows are requested before data arrives.
     */
    private var previewResultList: ArrayList<PreviewResult>? = null

    /**
     * Every item row reads this at bind time, so a new value only reaches existing rows through
     * setPreviewResultList, whose notifyDataSetChanged rebinds them all.
     */
    private var canReplay:Boolean = true

    companion object {
        const val TYPE_HEADER = 1
        const val TYPE_ITEM = 2
        const val TYPE_FOOTER = 3
        const val TYPE_SELF_READ = 4
        const val TYPE_OTHER_DEVICE = 5
        const val TYPE_VIDEO_NOT_FOUND = 6
    }

    /**
     * Must be set before a replay click happens while canReplay is true, because the click handler
     * reads this lateinit field and an unset one throws.
     */
    private lateinit var onReplayListener: PreviewResultFragment.OnReplayListener

    fun setOnReplayListener(listener: PreviewResultFragment.OnReplayListener){
        this.onReplayListener = listener
    }

    /**
     * Keeps the caller's list reference rather than copying it, so later changes to that same
     * ArrayList only show after another notify call.
     */
    fun setPreviewResultList(list: ArrayList<PreviewResult>,canReplay:Boolean = true) {
        this.previewResultList = list
        this.canReplay = canReplay
        notifyDataSetChanged()
    }


    /**
     * Each view type inflates its own layout; any type not listed, which in practice is TYPE_ITEM,
     * falls through to the item row layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER -> HeaderHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.layout_upload_preview_result_header_tpsl, parent, false
                )
            )
            TYPE_FOOTER -> FooterHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.layout_upload_footer_tpsl, parent, false
                )
            )
            TYPE_SELF_READ -> SelfReadHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.layout_self_read_tpsl, parent, false
                )
            )
            TYPE_OTHER_DEVICE -> OtherDeviceHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.layout_other_device_tpsl, parent, false
                )
            )

            TYPE_VIDEO_NOT_FOUND -> VideoNotFoundHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.layout_video_not_found_tpsl, parent, false
                )
            )


            else -> ItemHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.layout_upload_preview_result_item_tpsl, parent, false
                )
            )
        }
    }

    override fun getItemCount(): Int {
        return when (previewResultList) {
            null -> {
                0
            }
            else -> {
                // Example: 3 results give 5 rows (header, 3 items, footer), while an empty list
                // gives exactly 1 placeholder row.
                when (previewResultList!!.size) {
                    0 -> {//  如果数据为空，显示空布局
                        1
                    }
                    else -> {//  头部 + 底部 加上列表数量
                        //  +0是header，+1是footer
                        previewResultList!!.size + 2
                    }
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // With an empty list there is only one row, so its type depends solely on the constructor
        // flags; when no flag is set, the self-read placeholder is reused.
        return when (previewResultList!!.size) {
            0 -> {
                when {
                    isSelfRead -> {
                        TYPE_SELF_READ
                    }
                    isOtherDevice -> {
                        TYPE_OTHER_DEVICE
                    }
                    isVideoNotFound ->{
                        TYPE_VIDEO_NOT_FOUND
                    }
                    else -> {
                        TYPE_SELF_READ
                    }
                }
            }
            else -> {
                when (position) {
                    0 -> {
                        TYPE_HEADER
                    }
                    // With 3 results itemCount is 5, so position 4 is the footer and positions 1
                    // to 3 are items.
                    itemCount - 1 -> {
                        TYPE_FOOTER
                    }
                    else -> {
                        TYPE_ITEM
                    }
                }
            }
        }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemHolder) {
            // Positions are shifted by the header at 0, so position 1 reads index 0 and the last
            // item position, itemCount - 2, reads the last index.
            val previewResult = previewResultList!![position - 1]
            holder.bind(previewResult, position)
            // Recycled holders keep their old listener, so the else branch clears it; otherwise a
            // row bound while replay is disabled could still fire a replay for an earlier result.
            if (canReplay) {
                holder.rlReplay.setOnClickListener {
                    onReplayListener.onReplay(previewResult.timeStamp)
                }
            } else {
                holder.rlReplay.setOnClickListener(null)
            }
        } else if (holder is HeaderHolder) {
            holder.bind()
        } else if (holder is SelfReadHolder) {
            // One placeholder layout serves both the self-read case and the no-flags fallback, so
            // the label is chosen here from isSelfRead.
            holder.tvSelfRead.text = if (isSelfRead) {
                "自读无预检"
            } else {
                "无预检"
            }
        }
    }

    inner class HeaderHolder(private val view: View) : RecyclerView.ViewHolder(view) {


        val llHeaderHint: LinearLayout = view.findViewById(R.id.ll_fail_hint_tpsl)
        val tvFailHint: TextView = view.findViewById(R.id.tv_fail_hint_tpsl)

        /**
         * Counts failures over the whole list and only among results whose preview is shown, so
         * pending results are ignored. Example: one shown pass, one shown fail and one unshown
         * fail give a count of 1.
         */
        fun bind() {
            val successCount =
                previewResultList!!.filter {
                    (it.showPreviewResult && (it.isPass))
                }
            val failCount =
                previewResultList!!.filter {
                    (it.showPreviewResult && !(it.isPass))
                }
            // The hint row is hidden when no shown result failed, so a list of only passes or
            // pending items gets a bare header.
            if (failCount.isEmpty()) {
                llHeaderHint.showVisibility(false)
            } else {
                llHeaderHint.showVisibility(true)
                tvFailHint.text = "${failCount.size}项不通过"
            }
        }

    }

    inner class SelfReadHolder(private val view: View) : RecyclerView.ViewHolder(view) {

        val tvSelfRead: TextView = view.findViewById(R.id.tv_self_read_tpsl)
    }

    inner class OtherDeviceHolder(private val view: View) : RecyclerView.ViewHolder(view) {

    }

    inner class VideoNotFoundHolder(private val view: View) : RecyclerView.ViewHolder(view) {

    }


    inner class ItemHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        val tvPass: TextView = view.findViewById(R.id.tv_pass_tpsl)
        val tvStepName: TextView = view.findViewById(R.id.tv_step_name_tpsl)
        val tvFailReason: TextView = view.findViewById(R.id.tv_fail_reason_tpsl)
        val tvReplay: TextView = view.findViewById(R.id.tv_replay_tpsl)
        val ivReplay: ImageView = view.findViewById(R.id.iv_replay_tpsl)
        val rlReplay: RelativeLayout = view.findViewById(R.id.rl_replay_tpsl)

        /**
         * Every branch sets the label's background, colour, text and the reason's visibility,
         * because the holder may be recycled from a row in a different state.
         */
        fun bind(item: PreviewResult,position: Int) {
            tvReplay.setClickState(canReplay)
            ivReplay.setClickState(canReplay)
            // The displayed step number is the adapter position, which equals the list index plus
            // one because of the header.
            tvStepName.text = "$position "+item.stepName
            if (item.showPreviewResult) {
                if (item.isPass) {
                    //  通过
                    when (item.docSignNeed) {
                        null -> {
                            tvPass.setBackgroundResource(R.drawable.bg_pass_tpsl)
                            tvPass.setTextColor(Color.parseColor("#FFFFFF"))
                            tvPass.text = "已通过"
                            tvFailReason.showVisibility(false)
                        }
                        // A passed item that needs a document signature gets the signed label
                        // instead of the passed label; null and false render identically.
                        true -> {
                            tvPass.setBackgroundResource(R.drawable.bg_pass_tpsl)
                            tvPass.setTextColor(Color.parseColor("#FFFFFF"))
                            tvPass.text = "已签字"
                            tvFailReason.showVisibility(false)
                        }
                        false -> {
                            tvPass.setBackgroundResource(R.drawable.bg_pass_tpsl)
                            tvPass.setTextColor(Color.parseColor("#FFFFFF"))
                            tvPass.text = "已通过"
                            tvFailReason.showVisibility(false)
                        }
                    }
                } else {
                    //  不通过
                    when (item.docSignNeed) {
                        null -> {
                            tvPass.setBackgroundResource(R.drawable.bg_fail_tpsl)
                            tvPass.setTextColor(Color.parseColor("#FFFFFF"))
                            tvPass.text = "不通过"
                            tvFailReason.showVisibility()
                            tvFailReason.text = "原因: ${item.failReason}"
                        }
                        // When a signature is needed, the reason comes from docSignFailReason; in
                        // the null and false cases failReason is shown instead.
                        true -> {
                            tvPass.setBackgroundResource(R.drawable.bg_fail_tpsl)
                            tvPass.setTextColor(Color.parseColor("#FFFFFF"))
                            tvPass.text = "不通过"
                            tvFailReason.showVisibility()
                            tvFailReason.text = "原因: ${item.docSignFailReason}"
                        }
                        false -> {
                            tvPass.setBackgroundResource(R.drawable.bg_fail_tpsl)
                            tvPass.setTextColor(Color.parseColor("#FFFFFF"))
                            tvPass.text = "不通过"
                            tvFailReason.showVisibility()
                            tvFailReason.text = "原因: ${item.failReason}"
                        }
                    }
                }

            } else {
                //  待人工审核
                tvPass.setBackgroundResource(R.drawable.bg_no_check_tpsl)
                // Results with showPreviewResult false are shown as awaiting manual review in gray
                // text, whatever isPass says, and with no reason.
                tvPass.setTextColor(Color.parseColor("#9E9E9E"))
                tvPass.text = "待人工审核"
                tvFailReason.showVisibility(false)
            }
        }
    }
}
