/*
 * Wraps a mutable ArrayList of DocItem, so the list contents can change after construction.
 */
package com.welremex.shdr_sdk.service.model

data class DocItemResponse(
    val dataItems:ArrayList<DocItem>
)
