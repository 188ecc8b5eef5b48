/*
 * A position as latitude and longitude, either of which may be null.
 */
package com.welremex.shdr_sdk.service.model

data class UserLocation(val latitude: Double?, val longitude: Double?)
