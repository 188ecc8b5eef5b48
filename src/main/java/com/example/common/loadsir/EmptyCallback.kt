package com.example.common.loadsir

import com.example.common.R
import com.kingja.loadsir.callback.Callback

/**
 * LoadSir inflates base_layout_empty when a registered page has nothing to show.
 */
class EmptyCallback : Callback() {
    override fun onCreateView(): Int = R.layout.base_layout_empty
}
