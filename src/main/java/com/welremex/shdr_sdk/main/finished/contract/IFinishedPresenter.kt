/*
 * Contract for the presenter that loads finished policies into an IFinishedView.
 */
package com.welremex.shdr_sdk.main.finished.contract

import com.welremex.shdr_sdk.base.BasePresenter

interface IFinishedPresenter : BasePresenter<IFinishedView> {
    fun loadPolicyList()
}
