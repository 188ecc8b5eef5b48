package com.welremex.shdr_sdk.utils

/**
 * Three integer constants numbered 1 to 3; none takes 0.
 */
object Environment {
    const val DEV = 1
    const val TEST = 2
    const val PRO = 3
}
