/*
 * Shows a list of preview-check results with per-item selection, a select-all toggle and two
 * action buttons, and reports the user's choice through one callback. setResult fills the adapter,
 * pre-selects items that need a signature that has not succeeded, and sets the summary text and
 * button labels from the pass and fail counts. The adapter's selection callback keeps selectList
 * and the select-all icon in step. setOnConfirmListener must run before either button is tapped,
 * and setResult before the adapter reports a selection, because both fields are lateinit.
 */
package com.welremex.shdr_sdk.record.ui

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.extensions.setClickState
import com.welremex.shdr_sdk.extensions.showVisibility
import com.welremex.shdr_sdk.record.adapter.PreviewResultAdapter
import com.welremex.shdr_sdk.record.model.PreviewResult

class PreviewResultView : LinearLayout {

    /**
     * Last list reported by the adapter; the confirm button passes it unchanged and it stays empty
     * until the adapter reports.
     */
    private var selectList = arrayListOf<PreviewResult>()
    private lateinit var adapter: PreviewResultAdapter
    private lateinit var onConfirmListener: (selectList: ArrayList<PreviewResult>, needUpload: Boolean, isEnd: Boolean) -> Unit
    private lateinit var previewResultList: ArrayList<PreviewResult>
    /**
     * Third callback argument: true if the last setResult found any shown failing item, and also
     * true before setResult has run.
     */
    private var isHasFailPass: Boolean = true


    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.layout_preview_result_tpsl, this, true)
        adapter = PreviewResultAdapter(context)
        findViewById<RecyclerView>(R.id.rv_tpsl).adapter = adapter
        findViewById<RecyclerView>(R.id.rv_tpsl).layoutManager =
            LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rv_tpsl).addItemDecoration(
            PreviewResultItemDecoration(
                context, adapter
            )
        )

        adapter.setOnItemSelectedListener(object : PreviewResultAdapter.OnItemSelectedListener {
            override fun onItemSelect(list: ArrayList<PreviewResult>) {
                // Lit only when every item is selected, e.g. 3 of 3 lights it and 2 of 3 clears
                // it.
                findViewById<ImageView>(R.id.iv_select_all_tpsl).isSelected =
                    list.size == previewResultList.size
                selectList = list
                findViewById<TextView>(R.id.tv_confirm_tpsl).setClickState(true)
            }

        })
        findViewById<ImageView>(R.id.iv_select_all_tpsl).isEnabled = true
        findViewById<ImageView>(R.id.iv_select_all_tpsl).setOnClickListener {
            // Flip the icon first, then push the new state to the adapter.
            it.isSelected = !it.isSelected
            adapter.setAllSelected(it.isSelected)
        }

        findViewById<TextView>(R.id.tv_confirm_tpsl).setOnClickListener {
            // Confirm sends the current selection with needUpload true.
            onConfirmListener.invoke(selectList, true, isHasFailPass)
        }
        findViewById<TextView>(R.id.tv_stop_recording_tpsl).setOnClickListener {
            // Stop sends an empty selection with needUpload false.
            onConfirmListener.invoke(arrayListOf(), false, isHasFailPass)
        }
    }

    fun setResult(list: ArrayList<PreviewResult>) {
        previewResultList = list
        list.forEach {
            // Pre-selects items whose signature is needed and whose result is explicitly false;
            // null in either field does not count.
            it.isSelect = it.docSignResult == false && it.docSignNeed == true
        }
        adapter.setPreviewResultList(list)
        // Only items with showPreviewResult count: with 4 items, 3 shown and 1 of those failing,
        // the summary reports 1 failure.
        val passList = list.filter { it.showPreviewResult && it.isPass }
        val failList = list.filter { it.showPreviewResult && !it.isPass }
        val needSign = list.filter { it.docSignResult == false && it.docSignNeed == true }
        // Lit only if every item needs signing, so the icon matches the pre-selection above.
        findViewById<ImageView>(R.id.iv_select_all_tpsl).isSelected =
            needSign.size == previewResultList.size
        findViewById<TextView>(R.id.tv_result_tpsl).text =
            if (failList.isEmpty()) "预检${passList.size}项全部通过" else "预检${failList.size}项不通过"
        findViewById<TextView>(R.id.tv_total_num_tpsl).text = "全选(${previewResultList.size}项)"
        findViewById<TextView>(R.id.tv_confirm_tpsl).apply {
            text = "重新录制"
            setClickState(true)
        }
        // The stop button's label and isHasFailPass follow whether any shown item failed.
        if (failList.isEmpty()) {
            findViewById<TextView>(R.id.tv_stop_recording_tpsl).text = "保存并上传"
            isHasFailPass = false
        } else {
            findViewById<TextView>(R.id.tv_stop_recording_tpsl).text = "保存视频"
            isHasFailPass = true
        }
        findViewById<TextView>(R.id.tv_stop_recording_tpsl).setClickState(true)

        findViewById<TextView>(R.id.tv_electronic_hint_tpsl).apply {
            // The hint is visible only when at least one item needs signing.
            showVisibility(needSign.isNotEmpty())
            text =
                Html.fromHtml("注：以下默认勾选环节必须检测通过, 才可<font color='#FF4100'>结束录制</font>")
        }
    }

    /**
     * Hides select-all, the count and the stop button, and relabels confirm. isHasFailPass is left
     * as it was, so confirm still sends selectList with needUpload true.
     */
    fun setEmptyResult() {
        findViewById<ImageView>(R.id.iv_select_all_tpsl).visibility = View.GONE
        findViewById<TextView>(R.id.tv_total_num_tpsl).visibility = View.GONE
        findViewById<TextView>(R.id.tv_stop_recording_tpsl).visibility = View.GONE
        findViewById<TextView>(R.id.tv_confirm_tpsl).text = "结束录制"
        findViewById<TextView>(R.id.tv_confirm_tpsl).isSelected = true
        findViewById<TextView>(R.id.tv_result_tpsl).text = "无预检"
    }

    fun setOnConfirmListener(listener: (ArrayList<PreviewResult>, Boolean, Boolean) -> Unit) {
        this.onConfirmListener = listener
    }
}
