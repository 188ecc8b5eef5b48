/*
 * Holds three read-only strings: os type, version and device id. Equality is identity only, since
 * this is not a data class.
 */
package com.example.home.bean

class UpdateRequestBean(
    val osType: String,
    val version: String,
    val deviceId: String
)
