package com.welremex.shdr_sdk.record.ui

import com.welremex.shdr_sdk.service.model.QRCodeStatusResponse
import com.welremex.shdr_sdk.service.response.Response

/**
 * 查询二维码状态
 * qrcodeState:
 *   2-已扫描
 *   3-已过期
 */
internal suspend fun ElectronicSignView.checkQRCodeStatusResponse(): Response<QRCodeStatusResponse> {
    // qrcodeId must have been set by a successful QR result, otherwise this throws.
    return service.checkQRCodeStatus(qrcodeId!!).blockingFirst()
}
