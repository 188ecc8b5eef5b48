/*
 * Pairs the presenter and view for loading a check result by contract number: the view calls
 * loadCheckResult and receives either the CheckResult or a failure message.
 */
package com.welremex.shdr_sdk.rectify.fragment.contract

import com.welremex.shdr_sdk.base.BasePresenter
import com.welremex.shdr_sdk.base.BaseView
import com.welremex.shdr_sdk.service.model.CheckResult

interface RectifyCheckResultContract {

    interface IRectifyCheckResultPresenter : BasePresenter<IRectifyCheckResultView> {
        fun loadCheckResult(contNo: String)
    }

    interface IRectifyCheckResultView : BaseView {
        fun loadCheckResultSucc(checkResult: CheckResult)
        fun loadCheckResultFail(message: String)
    }


}
