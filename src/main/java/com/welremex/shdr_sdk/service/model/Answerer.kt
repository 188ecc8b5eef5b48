/*
 * Describes one answerer's role, personal details and identity document; every field may be null.
 */
package com.welremex.shdr_sdk.service.model

data class Answerer(
    val role: Int?,
    val name: String?,
    val gender: Int?,
    val birthday: String?,
    val idType: Int?, // 证件类型
    val idNo: String? // 证件号码
)
