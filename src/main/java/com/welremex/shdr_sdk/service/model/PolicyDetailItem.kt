/*
 * Pairs policy content, which Gson reads from the JSON key "cont", with its agent and an optional
 * mutable map from Insured to Uri.
 */
package com.welremex.shdr_sdk.service.model

import android.net.Uri
import com.google.gson.annotations.SerializedName
import java.util.HashMap

data class PolicyDetailItem(
    @SerializedName("cont")
    val content: DetailContent,
    val agent: Agent,
    var map:HashMap<Insured,Uri?>? = null
){
    /**
     * True only when content.recordType is exactly "POS-PS", with a case-sensitive match.
     */
    fun isCustomerService(): Boolean{
        return content.recordType == "POS-PS"
    }
}
