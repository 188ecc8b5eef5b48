/*
 * audioUrls and pointId are typed Any, so they accept any non-null value.
 */
package com.welremex.shdr_sdk.service.model

data class TestBean(
    val audioUrls: Any,
    val msgId: Int,
    val msgType: String,
    val pointId: Any,
)
