package com.example.common.utils

import com.welremex.shdr_sdk.utils.CertiType

/**
 * Certificate type: the label the login and register popups show <-> the code the backend takes
 * (codes as in the SDK's CertiType).
 */
object IdTypeNameTransUtils {
    private val codes = linkedMapOf(
        "身份证" to CertiType.Identity,
        "户口本" to CertiType.FamilyCard,
        "驾照" to CertiType.DrivingLicense,
        "军人证（军官证）" to CertiType.Military,
        "出生证" to CertiType.Birth,
        "其他" to CertiType.Other,
        "护照" to CertiType.Passport,
        "学生证" to CertiType.StudentIDCard,
        "工作证" to CertiType.employeeCard,
        "无证件" to CertiType.Empty
    )

    /** The code (as text) of a label; an unknown label is "其他". */
    fun transStrToInt(name: String): String = (codes[name] ?: CertiType.Other).toString()

    /** The label of a code given as text; an unknown code stays as it is. */
    fun transIntToStr(code: String): String =
        codes.entries.firstOrNull { it.value.toString() == code }?.key ?: code
}
