/*
 * Defines a LoadSir callback whose view is the base_layout_error layout.
 */
package com.example.common.loadsir

import com.example.common.R
import com.kingja.loadsir.callback.Callback

class ErrorCallback : Callback() {
    override fun onCreateView(): Int = R.layout.base_layout_error
}
