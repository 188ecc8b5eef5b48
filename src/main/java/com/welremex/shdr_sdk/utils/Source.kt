/*
 * Holds four string constants that serve as source identifiers.
 */
package com.welremex.shdr_sdk.utils

object Source {
    const val TPBC = "BCApp"
    const val TPBB = "BBApp"
    const val TPYB = "YBTApp"
    const val FTHY = "FTApp"
}
