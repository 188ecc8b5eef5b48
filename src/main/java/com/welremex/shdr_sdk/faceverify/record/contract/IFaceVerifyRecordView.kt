/*
 * View contract for the record screen; declares nothing beyond BaseView.
 */
package com.welremex.shdr_sdk.faceverify.record.contract

import com.welremex.shdr_sdk.base.BaseView

interface IFaceVerifyRecordView : BaseView
