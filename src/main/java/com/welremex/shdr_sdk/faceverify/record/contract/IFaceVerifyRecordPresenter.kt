/*
 * Presenter contract for the record screen, adding nothing to BasePresenter.
 */
package com.welremex.shdr_sdk.faceverify.record.contract

import com.welremex.shdr_sdk.base.BasePresenter

interface IFaceVerifyRecordPresenter : BasePresenter<IFaceVerifyRecordView> {

}
