/*
 * Registers each activity with AppManager for its whole lifetime. It offers a loading dialog that
 * is built once, reused on each showLoading, and dismissed in onDestroy before the activity leaves
 * the stack.
 */
package com.example.common.base

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.example.common.R

/**
 * Base of the app's data-binding activities: sets the layout, keeps its binding in [mBinding],
 * then calls [initData].
 */
abstract class BaseActivity<VB : ViewDataBinding> : AppCompatActivity() {

    var mBinding: VB? = null

    private var loadingDialog: Dialog? = null

    abstract fun getLayoutId(): Int

    abstract fun initData(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppManager.addActivity(this)
        mBinding = DataBindingUtil.setContentView(this, getLayoutId())
        // Lets LiveData used in the layout's expressions follow this activity's lifecycle.
        mBinding?.lifecycleOwner = this
        // Runs after setContentView, so initData can already reach views through mBinding.
        initData(savedInstanceState)
    }

    fun showLoading() {
        // Built on the first call and kept for later calls; the user cannot cancel it, so only
        // dismissLoading closes it.
        val dialog = loadingDialog ?: Dialog(this, R.style.LoadingDialog).apply {
            setContentView(R.layout.layout_loading_view)
            setCancelable(false)
            loadingDialog = this
        }
        dialog.show()
    }

    fun dismissLoading() {
        loadingDialog?.dismiss()
    }

    override fun onDestroy() {
        dismissLoading()
        AppManager.removeActivity(this)
        super.onDestroy()
    }
}
