/*
 * MVP activity base. It creates its presenter after the base window setup, attaches itself as the
 * view and detaches on destroy. It implements the BaseView loading calls with one LoadingDialog,
 * which hideLoading clears.
 */
package com.welremex.shdr_sdk.base

import android.os.Bundle
import com.welremex.shdr_sdk.dialog.LoadingDialog

/**
 * mvp activity基类
 */
abstract class BaseMVPActivity<V : BaseView, P : BasePresenter<V>> : BaseActivity(), BaseView {

    protected lateinit var presenter: P

    private var loadingDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = createPresenter()
        // The cast is unchecked, so a subclass that does not implement V fails only when the
        // presenter uses the view as V.
        presenter.attach(this as V)
    }

    override fun onDestroy() {
        super.onDestroy()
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
        // The dialog is built once with the first tip. Later calls while it exists keep that tip
        // but update cancelable and the dismiss callback.
        if (this.loadingDialog == null) {
            this.loadingDialog = LoadingDialog.Builder()
                .setContext(this)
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
            this.loadingDialog = null
        } catch (_: Exception) {
        }
    }

    abstract fun createPresenter(): P
}
