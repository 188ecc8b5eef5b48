/*
 * Fills a certificate-type popup with a vertical, divider-separated list of fixed document-type
 * labels. Tapping a label copies it into the activity's tvCer field and closes the popup. The
 * class runs as the layer's init function and receives the layer.
 */
package com.qualevo.login.ui

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qualevo.login.R
import per.goweii.layer.popup.PopupLayer

class CertificateTypePopupInit(private val activity: CertificatePwdLoginActivity) :
    (PopupLayer) -> Unit {
    override fun invoke(layer: PopupLayer) {
        val rvlist = layer.findViewById<RecyclerView>(R.id.rvList)
        val listcer = mutableListOf("身份证", "户口本", "驾照", "军人证（军官证）", "出生证", "其他", "护照", "学生证", "工作证", "无证件")
        // If the layer has no rvList view, nothing is set up.
        rvlist?.apply {
            layoutManager = LinearLayoutManager(activity)
            addItemDecoration(
                DividerItemDecoration(
                    activity,
                    DividerItemDecoration.VERTICAL
                )
            )
            adapter =
                UserStatusAdapter(
                    listcer, R.layout.item_dialog_popuplayer_content
                ).also { itadapter ->
                    itadapter.setOnItemClickListener { adapter, view, position ->
                        val item = adapter.getItem(position) as String
                        // CertificateLoginCallback later stores this text as userIdType.
                        activity.mBinding?.tvCer?.text = item
                        layer.dismiss()
                    }
                }
        }
    }
}
