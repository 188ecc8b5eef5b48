/*
 * Lazy-loading fragment base. onVisible fires the first time the fragment is visible with a view,
 * after each view creation, whether visibility comes from setUserVisibleHint, onHiddenChanged or
 * onResume. onInvisible fires each time the fragment is reported not visible while a view exists.
 */
package com.welremex.shdr_sdk.base

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

    private var isFragmentVisible = false

    private var isFirstLoad = false

    abstract fun onVisible()

    abstract fun onInvisible()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d("base_fragment", "onViewCreated")
        isFirstLoad = true
    }

    @Deprecated("Deprecated in Java")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        isFragmentVisible = isVisibleToUser
        Log.d("base_fragment", "${javaClass.name} setUserVisibleHint: $isVisibleToUser")
        load()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        isFragmentVisible = !hidden
        load()
    }

    override fun onResume() {
        super.onResume()
        Log.d("base_fragment", "onResume")
        load()
    }

    private fun load() {
        // isFirstLoad is set again in onViewCreated, so a rebuilt view fires onVisible again. For
        // example, a visible hint before the view exists does nothing until onResume calls load
        // with a view.
        if (isFirstLoad && isFragmentVisible && view != null) {
            Log.d("base_fragment", "getServerTime data time = " + System.currentTimeMillis())
            onVisible()
            isFirstLoad = false
        } else if (!isFragmentVisible && view != null) {
            onInvisible()
        }
    }
}
