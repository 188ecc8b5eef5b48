/*
 * Record-screen presenter whose behaviour all comes from BasePresenterImpl, typed to
 * IFaceVerifyRecordView.
 */
package com.welremex.shdr_sdk.faceverify.record.contract

import android.content.Context
import com.welremex.shdr_sdk.base.BasePresenterImpl

class FaceVerifyRecordPresenter(private val context: Context) : BasePresenterImpl<IFaceVerifyRecordView>(), IFaceVerifyRecordPresenter{


}
