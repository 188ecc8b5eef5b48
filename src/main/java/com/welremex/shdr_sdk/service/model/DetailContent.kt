/*
 * Describes one business record's details, with many nullable numbers and dates; Gson maps the
 * JSON keys scanDateTime, risk and appnt onto policyDateTime, products and applicant.
 */
package com.welremex.shdr_sdk.service.model

import com.google.gson.annotations.SerializedName

data class DetailContent(
    val busiNum: String,
    val prtNo: String?,
    val posNo: String?,
    val policyNo: String?,
    val posDateTime: String?,
    val aptDateTime: String?,
    val recordType: String,
    val selfPolicy: Boolean,
    @SerializedName("scanDateTime")
    val policyDateTime: String?,

    @SerializedName("risk")
    val products: ArrayList<Product>,

    @SerializedName("appnt")
    val applicant: Applicant
)
