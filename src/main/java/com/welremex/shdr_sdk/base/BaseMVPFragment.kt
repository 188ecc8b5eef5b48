/*
 * MVP fragment base matching the activity version. The presenter is attached in onCreate but
 * detached in onDestroyView, so when only the view is rebuilt, detach runs without a following
 * attach.
 */
package com.welremex.shdr_sdk.base

import android.os.Bundle
import com.welremex.shdr_sdk.dialog.LoadingDialog

abstract class BaseMVPFragment<V : BaseView, P : BasePresenter<V>> : BaseFragment(), BaseView {

    protected lateinit var presenter: P

    private var loadingDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = createPresenter()
        presenter.attach(this as V)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detach()
    }

    /**
     * 当加载时显示对话框
     * @param tip 提示信息
     * @param cancelable 是否可取消
     */
    override fun showLoading(
        tip: String,
        cancelable: Boolean,
        onDismiss: () -> Unit
    ) {
        if (this.loadingDialog == null) {
            // context!! throws if this is called while the fragment is not attached to a context.
            this.loadingDialog = LoadingDialog.Builder()
                .setContext(context!!)
                .setTips(tip)
                .build()
        }
        this.loadingDialog?.let {
            it.setCanceledOnTouchOutside(false)
            it.setCancelable(cancelable)
            it.setOnDismissListener { onDismiss() }
            it.show()
        }
    }

    /**
     * 隐藏Dialog
     */
    override fun hideLoading() {
        try {
            if (this.loadingDialog != null && this.loadingDialog!!.isShowing()) {
                this.loadingDialog?.dismiss()
            }
            // The reference is cleared even when the dialog was not showing, so the next
            // showLoading builds a new dialog with its current tip.
            this.loadingDialog = null
        } catch (_: Exception) {
        }
    }

    abstract fun createPresenter(): P
}
