/*
 * Serves as the setup callback for a popup layer. It finds the popup's list and fills it with a
 * fixed set of certificate type labels. On a tap it copies the chosen label into the activity's
 * certificate type text view and closes the popup.
 */
package com.qualevo.login.ui

import android.view.View

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.qualevo.login.R

import per.goweii.layer.design.material.MaterialPopupLayer

/**
 * Fills the certificate type popup with its list and writes the picked type into the form.
 */
class CertTypeBinder(
    private val forgetActivity: ForgetActivity
) : ((MaterialPopupLayer) -> Unit) {
    override fun invoke(layer: MaterialPopupLayer) {
        // The list view may be missing, so each later use is null-safe; without it nothing is
        // shown and no click handler is set.
        val rvList = layer.findViewById<RecyclerView>(R.id.rvList)
        val listData = mutableListOf<String>(
            "身份证",
            "户口本",
            "驾照",
            "军人证（军官证）",
            "出生证",
            "其他",
            "护照",
            "学生证",
            "工作证",
            "无证件",
        )
        rvList?.layoutManager = LinearLayoutManager(forgetActivity)
        rvList?.addItemDecoration(DividerItemDecoration(forgetActivity, DividerItemDecoration.VERTICAL))

        CertTypeAdapter(listData, R.layout.item_dialog_popuplayer_content).let { adapter ->
            rvList?.adapter = adapter
            adapter.setOnItemClickListener { adapter, view, position ->
                onItemClick(forgetActivity, layer, adapter, view, position)
            }
        }
    }

    private fun onItemClick(
        activity: ForgetActivity,
        layer: MaterialPopupLayer,
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        pos: Int
    ) {
        // The cast holds because the adapter is built from a list of strings, indexed by the
        // clicked position.
        val item = adapter.getItem(pos) as String
        activity.mBinding?.tvCerType?.text = item
        layer.dismiss()
    }
}
