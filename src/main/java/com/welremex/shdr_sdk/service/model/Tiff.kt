/*
 * Pairs a page number with a tiffUrl string.
 */
package com.welremex.shdr_sdk.service.model

data class Tiff(
    val pageNum: Int,
    val tiffUrl: String,
)
