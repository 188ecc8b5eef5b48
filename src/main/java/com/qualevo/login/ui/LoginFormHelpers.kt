package com.qualevo.login.ui

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.qualevo.login.R
import com.qualevo.login.resp.UpdateResp
import com.qualevo.login.viewmodel.LoginViewModel
import per.goweii.layer.popup.PopupLayer

/** Lists [items] in the popup's rvList; a tap hands the item to [onPick] and closes the popup. */
fun listBinder(context: Context, items: MutableList<String>, onPick: (String) -> Unit): (PopupLayer) -> Unit = { layer ->
    layer.findViewById<RecyclerView>(R.id.rvList)?.apply {
        layoutManager = LinearLayoutManager(context)
        addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        adapter = UserStatusAdapter(items, R.layout.item_dialog_popuplayer_content).also {
            it.setOnItemClickListener { _, _, position ->
                onPick(items[position])
                layer.dismiss()
            }
        }
    }
}

/** The companies an agent can belong to; [agentComOf] gives each one's code, as RegisterActivity maps them. */
fun companyBinder(context: Context, onPick: (String) -> Unit) = listBinder(context, mutableListOf("安远人寿", "中介公司"), onPick)

fun agentComOf(company: String) = if (company == "中介公司") "0" else "8611"

/** Checks the phone typed in [etPhone] as the login screen does, then asks for an SMS code. */
fun sendSmsCode(viewModel: LoginViewModel, etPhone: TextView?) {
    val userPhone = etPhone?.text.toString().trim()
    if (TextUtils.isEmpty(userPhone)) {
        ToastUtils.showShort("手机号不能为空")
    } else if (userPhone.startsWith("1") && userPhone.length == 11) {
        viewModel.sendCode(userPhone, "02")
    } else {
        ToastUtils.showShort("手机号无效，请重新输入")
    }
}

/** Tells of a newer app version when the server says one is out (pop). */
fun showUpdatePrompt(activity: Activity, resp: UpdateResp?) {
    if (resp?.pop == true) {
        AlertDialog.Builder(activity).setTitle("发现新版本 " + resp.version).setMessage(resp.detail).setPositiveButton("确定", null).show()
    }
}

fun forgetCompanyBinder(activity: RegisterActivity) = companyBinder(activity) { activity.mBinding?.tvForgetCompany?.text = it }

fun cerTypeBinder(activity: RegisterActivity) = listBinder(
    activity,
    mutableListOf("身份证", "户口本", "驾照", "军人证（军官证）", "出生证", "其他", "护照", "学生证", "工作证", "无证件")
) { activity.mBinding?.tvCerType?.text = it }

fun sendVerificationCodeBlock(activity: RegisterActivity) = sendSmsCode(activity.mViewMode, activity.mBinding?.etPhone)
