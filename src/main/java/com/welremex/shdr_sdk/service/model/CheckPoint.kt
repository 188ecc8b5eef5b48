package com.welremex.shdr_sdk.service.model

import com.google.gson.annotations.SerializedName

//质检点数据
data class CheckPoint(
    @SerializedName("pointID")
    val stepID: String?,
    @SerializedName("pointName")
    val stepName: String,
    val pointCheck: String,
    val pointCheckDesc: String,
    val startTime: Int
)
