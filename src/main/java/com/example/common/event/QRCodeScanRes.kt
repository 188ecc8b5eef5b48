package com.example.common.event

/**************扫码结果**********************/
class QRCodeScanRes(
    var qrCodeScanRes: String
)
