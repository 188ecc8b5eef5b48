/*
 * A single configuration type key whose value differs from its constant name.
 */
package com.welremex.shdr_sdk.utils

object ConfigType {
    const val APP = "APP_CONFIG"
}
