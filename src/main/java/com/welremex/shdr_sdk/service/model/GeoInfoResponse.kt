/*
 * Location lookup reply: the city name is never null, while adInfo and location may be.
 */
package com.welremex.shdr_sdk.service.model

data class GeoInfoResponse(
    val cityName: String,
    val adInfo: AdInfo?,
    val location: UserLocation?
)
