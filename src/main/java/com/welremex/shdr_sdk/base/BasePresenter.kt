/*
 * Presenter contract whose attach and detach the MVP base activity and fragment call.
 */
package com.welremex.shdr_sdk.base

interface BasePresenter<V> {

    fun attach(view: V)

    fun detach()
}
