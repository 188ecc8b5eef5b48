/*
 * Carries a latitude and longitude position tied to a numeric room id.
 */
package com.welremex.shdr_sdk.service.model

data class UserLocationRequest(
    val latitude: Double,
    val longitude: Double,
    val roomId: Int
)
