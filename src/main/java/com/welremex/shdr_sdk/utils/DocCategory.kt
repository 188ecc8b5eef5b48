/*
 * Groups nine string constants, each value spelled exactly like its constant name, so a code read
 * from data matches the constant of the same name.
 */
package com.welremex.shdr_sdk.utils

object DocCategory {
    const val INSUR_PLAN = "INSUR_PLAN"
    const val INSUR_CLAUSE = "INSUR_CLAUSE"
    const val ESCP_CLAUSE = "ESCP_CLAUSE"
    const val EXEMPT_DOC_SH = "EXEMPT_DOC_SH"
    const val APPLY_NOTICE = "APPLY_NOTICE"
    const val INSUR_LIAB = "INSUR_LIAB"
    const val HLTH_NOTICE = "HLTH_NOTICE"
    const val RISK_SPEC = "RISK_SPEC"
    const val APPLY_CONFIRM = "APPLY_CONFIRM"
}
