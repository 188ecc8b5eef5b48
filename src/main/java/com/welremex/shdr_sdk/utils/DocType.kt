package com.welremex.shdr_sdk.utils

/**
 * Two string constants whose values equal their names, PDF and HTML.
 */
object DocType {
    const val PDF = "PDF"
    const val HTML = "HTML"
}
