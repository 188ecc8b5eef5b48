/*
 * Holds on and allProducts flags plus a non-null exceptProducts string list.
 */
package com.welremex.shdr_sdk.service.model

import java.util.ArrayList

data class MergeRecordParams(
    val on:Boolean,
    val allProducts:Boolean,
    val exceptProducts:ArrayList<String>,
)
