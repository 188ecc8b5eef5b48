/*
 * Base dialog whose window gravity, size, offset and animation are set through setters. They are
 * applied once in onCreate, after the subclass layout is set and initView runs. Setters take
 * effect only if called before the dialog is first created, which happens on its first show.
 */
package com.welremex.shdr_sdk.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.LayoutRes
import com.welremex.shdr_sdk.R

abstract class BaseDialog(private val _context: Context) :
    Dialog(_context, R.style.default_dialog) {

    /**
     * x is protected so subclasses assign it directly, while y uses setY. Both are window offsets
     * relative to gravity.
     */
    protected var x: Int = 0

    private var y: Int = 0

    private var width: Int = ViewGroup.LayoutParams.WRAP_CONTENT

    private var height: Int = ViewGroup.LayoutParams.WRAP_CONTENT

    private var gravity = Gravity.CENTER

    private var anim: Int = R.style.anim_default_dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())
        setProperty()
    }

    private fun setProperty() {
        initView()
        // Each write is null-safe because the window may be null. Reassigning attributes is what
        // applies the changed values.
        val params: WindowManager.LayoutParams? = window?.attributes
        params?.gravity = gravity
        params?.width = width
        params?.height = height
        params?.x = x
        params?.y = y
        window?.attributes = params
        window?.setWindowAnimations(anim)
    }

    fun setGravity(gravity: Int) { this.gravity = gravity }

    fun setWidth(width: Int) { this.width = width }

    fun setHeight(height: Int) { this.height = height }

    fun setY(y: Int) { this.y = y }

    fun setAnim(anim: Int) { this.anim = anim }

    @LayoutRes
    abstract fun getLayoutResId(): Int

    abstract fun initView()
}
