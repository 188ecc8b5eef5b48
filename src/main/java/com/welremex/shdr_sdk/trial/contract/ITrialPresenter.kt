/*
 * Presenter contract whose one call asks for the trial policy list.
 */
package com.welremex.shdr_sdk.trial.contract

import com.welremex.shdr_sdk.base.BasePresenter

interface ITrialPresenter : BasePresenter<ITrialView> {
    fun loadTrialPolicy()
}
