/*
 * Main-risk product entry with Gson renames and its insured; isNewRisk_2 is true only for exactly
 * "Y", so null or any other value gives false.
 */
package com.welremex.shdr_sdk.service.model

import com.google.gson.annotations.SerializedName

data class Product(
        @SerializedName(value = "riskName")
        val name: String,//主险名称
        @SerializedName(value = "riskType")
        val type: String,
        val isNewRisk: String?,
        val insured: Insured) {
    val isNewRisk_2: Boolean get() {
        return "Y" == isNewRisk
    }
}
