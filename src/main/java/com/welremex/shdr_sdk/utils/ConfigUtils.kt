/*
 * Joins config codes into one string through StringUtils.policyNum2Str, and finds a config value
 * by its code in a list of items.
 */
package com.welremex.shdr_sdk.utils

import com.welremex.shdr_sdk.service.model.ConfigDataItem
import java.util.ArrayList

object ConfigUtils {

    fun generateConfigCodes(vararg configCode: String): String {
        val codes = arrayListOf<String>()
        configCode.forEach {
            codes.add(it)
        }
        return StringUtils.policyNum2Str(codes)
    }

    /**
     * Returns the first matching item's configValue, so later duplicates are ignored. Returns null
     * when nothing matches or the list is empty.
     */
    fun parseConfigValue(configCode: String, configItems: ArrayList<ConfigDataItem>): String? {
        configItems.forEach {
            if (it.configCode == configCode) {
                // forEach is inline, so this return leaves parseConfigValue itself and stops the
                // scan.
                return it.configValue
            }
        }
        return null
    }

}
