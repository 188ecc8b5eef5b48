package com.welremex.shdr_sdk.service.model

/**
 * ================================================
 *描述: 记录地址信息
 */
data class AdInfo (
        val country: String?, //国家
        val province: String?, //省
        val city: String?,  //市
        val district: String?,//区
        val town: String?  //乡镇
    )
