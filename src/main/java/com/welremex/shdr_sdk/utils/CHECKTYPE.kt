package com.welremex.shdr_sdk.utils

/**
 * Codes run from 0 to 8 with no gaps; 0 means no check.
 */
object CHECKTYPE {
    const val NO_CHECK = 0
    const val SIGNATURE_OF_APPLICANT = 1 //投保人签名
    const val SPEECH = 2 //录音（录屏）
    const val SIGNATURE_OF_INSURED = 3 //被保人签名
    const val ID = 4 //ID拍摄上传验证
    const val AUTO_JUMP = 5 //自动跳转
    const val SIGNATURE_OF_GUARDIAN = 6 //法定监护人签名
    const val FACE = 7 //线上人脸验证
    const val TITLE = 8 //标题
}
