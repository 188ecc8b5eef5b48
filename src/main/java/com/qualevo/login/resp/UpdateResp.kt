/*
 * Immutable value with three required fields, while detail, imageUrl and linkAddr may be null.
 */
package com.qualevo.login.resp

data class UpdateResp(
    //返回的数据
    val pop: Boolean,
    val type: String,
    val version: String,
    val detail: String?,
    val imageUrl: String?,
    val linkAddr: String?
)
