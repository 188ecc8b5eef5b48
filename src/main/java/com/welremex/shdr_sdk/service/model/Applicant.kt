/*
 * Applicant identity record; Parcelize generates the Parcelable code so instances can be passed in
 * Android bundles and intents.
 */
package com.welremex.shdr_sdk.service.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Applicant(
    val name: String,
    val certiType: Int,
    val certiCode: String,
    val gender: String,
    val birthday: String?,
    val address: String? = null
)  : Parcelable
