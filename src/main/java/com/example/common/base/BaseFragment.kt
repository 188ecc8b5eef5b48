/*
 * A fragment base whose binding is created again each time the view is created, and is tied to the
 * view's lifecycle rather than the fragment's.
 */
package com.example.common.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment

/**
 * Base of the app's data-binding fragments: inflates the layout, keeps its binding in
 * [mBinding], then calls [initData].
 */
abstract class BaseFragment<VB : ViewDataBinding> : Fragment() {

    var mBinding: VB? = null

    abstract fun getLayoutId(): Int

    abstract fun initData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        mBinding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false)
        mBinding?.lifecycleOwner = viewLifecycleOwner
        return mBinding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on every view creation, so it runs again whenever the view is rebuilt.
        initData()
    }
}
