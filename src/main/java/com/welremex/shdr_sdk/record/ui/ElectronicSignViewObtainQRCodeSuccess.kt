package com.welremex.shdr_sdk.record.ui

import android.widget.LinearLayout
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.extensions.showToast
import com.welremex.shdr_sdk.extensions.showVisibility
import com.welremex.shdr_sdk.service.model.QRCodeResponse
import com.welremex.shdr_sdk.service.response.Response
import com.welremex.shdr_sdk.utils.BitmapUtils
import com.welremex.shdr_sdk.utils.DisplayUtils

internal suspend fun ElectronicSignView.handleQRCodeResult(response: Response<QRCodeResponse>) {
    val data = response.data
    if (response.isSuccess && data != null) {
        handleException()
        docSignId = data.docsignId
        qrcodeId = data.qrcode.qrcodeId
        signAddress = data.qrcode.qrcodeContent
        // The QR bitmap is 192dp square, converted to pixels for this screen's density.
        qrcodeImage =
            BitmapUtils.generateQRImage(
                data.qrcode.qrcodeContent,
                DisplayUtils.dip2px(context, 192f),
                DisplayUtils.dip2px(context, 192f)
            )
        // A null bitmap means generation failed. The flow stops with an error instead of
        // downloading the document.
        if (qrcodeImage == null) {
            context.showToast("二维码生成失败")
            handleException(0)
        } else {
            // The download starts only once the QR image exists. docIndex must be a valid index
            // into docItems.
            download(docItems[docIndex].docUrl, createPdfFilePath())
        }
    } else {
        // A failed response or missing data hides the loading overlay before the error is handled.
        findViewById<LinearLayout>(R.id.ll_loading_dialog_tpsl).showVisibility(false)
        handleException(0)
    }
}
