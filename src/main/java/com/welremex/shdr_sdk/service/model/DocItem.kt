/*
 * Holds one document's category, number, name, type and URL as an immutable value.
 */
package com.welremex.shdr_sdk.service.model

data class DocItem(
    val docCategory:String,
    val docNum:String,
    val docName:String,
    val docType:String,
    val docUrl:String)
