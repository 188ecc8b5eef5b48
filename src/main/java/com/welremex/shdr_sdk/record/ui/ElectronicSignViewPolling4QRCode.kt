package com.welremex.shdr_sdk.record.ui

import com.welremex.shdr_sdk.extensions.showToast
import com.welremex.shdr_sdk.utils.withContextCommonPool

/**
 * 轮询查询
 */
internal suspend fun ElectronicSignView.pollQRCodeStatus() {
    try {
        // Any exception, including a null qrcodeId, is only printed.
        val response = withContextCommonPool { checkQRCodeStatusResponse() }
        val data = response.data
        if (response.isSuccess && data != null) {
            // Other states and failed responses change nothing here.
            when (data.qrcodeState) {
                2 -> {//已扫描
                    cancelPolling4QRCode()
                    handleNextStep(false)
                    // The listener and sign polling run only when a QR image exists.
                    qrcodeImage?.apply {
                        // required is true when blockOnFailure is null or "N", and false for any
                        // other value.
                        val required = stepItem.blockOnFailure?.let {it == "N"} ?: true
                        listener.onQRCodeScanned(this, required)
                        polling4Sign()//轮询查询用户签署结果
                    }
                }
                3 -> {
                    cancelPolling4QRCode()
                    context.showToast("二维码已过期, 请重试")
                    handleException(0)
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
