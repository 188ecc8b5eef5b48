/*
 * Groups an on flag, two Int settings and a blocking flag into one value.
 */
package com.welremex.shdr_sdk.service.model

data class FaceParams(
        val on: Boolean,
        val detectQualityLowLimit: Int,
        val detectTime: Int,
        val blocking: Boolean)
