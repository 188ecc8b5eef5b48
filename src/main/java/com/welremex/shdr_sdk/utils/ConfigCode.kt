/*
 * String keys for configuration entries. ConfigUtils.parseConfigValue compares these values with
 * each item's configCode by exact equality, so the string value must match, not the constant name.
 */
package com.welremex.shdr_sdk.utils

object ConfigCode {
    const val AICHECK = "AICHECK"
    const val RECORD = "RECORD"
    /**
     * The value has an underscore that the constant name lacks, and matching uses the value.
     */
    const val RECORDLOCAL = "RECORD_LOCAL"
    const val WATERMARK = "WATERMARK"
    const val RCCONTROL = "RCCONTROL"
    const val CHECKFACE = "CHECKFACE"
    const val VIDEOCHECK = "VIDEOCHECK"
    const val AGENTVIEDO = "AGENTVIEDO"
    const val RTC = "RTC"
    const val AGENTPLACEWATERMARK = "AGENTPLACEWATERMARK"//代理员位置水印
    const val HOLDERPLACEWATERMARK = "HOLDERPLACEWATERMARK"//投保人位置水印
    const val INSUREDPLACEWATERMARK = "INSUREDPLACEWATERMARK"//被保人位置水印
    const val DOCSHOW = "DOCSHOW"//材料展示
    const val MULTIINONE = "MULTIINONE"//多合一
    const val FORCEREAD = "FORCEREAD"//强制朗读
}
