/*
 * Bundles the record-start verification fields as read-only properties, and only geoLocations may
 * be null.
 */
package com.welremex.shdr_sdk.service.model

data class RecordStartVerificationRequest(
    val source: String,
    val comCode: String,
    val versionNum: String,
    val deviceId: String,
    val busiNums: String,
    val recordMode: String,
    val geoLocations: ArrayList<GeoLocation>?
)
