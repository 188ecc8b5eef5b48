/*
 * Carries update response fields; only detail, imageUrl and linkAddr accept null.
 */
package com.example.home.resp

data class UpdateResp(
    val pop: Boolean,
    val type: String,
    val version: String,
    val detail: String?,
    val imageUrl: String?,
    val linkAddr: String?
)
