package com.example.common.loadsir

import com.example.common.R
import com.kingja.loadsir.callback.Callback

/**
 * LoadSir inflates base_layout_loading while a registered page loads.
 */
class LoadingCallback : Callback() {
    override fun onCreateView(): Int = R.layout.base_layout_loading
}
