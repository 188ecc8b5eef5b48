/*
 * Signing states as ascending integers from 0, unsigned, to 2, signed.
 */
package com.welremex.shdr_sdk.utils

object SIGN {
    const val UNSIGNED = 0
    const val SIGNING = 1
    const val SIGNED = 2
}
