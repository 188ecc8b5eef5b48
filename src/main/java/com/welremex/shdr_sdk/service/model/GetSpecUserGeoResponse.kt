/*
 * Wraps a list of UserGeo entries in a single response object.
 */
package com.welremex.shdr_sdk.service.model

data class GetSpecUserGeoResponse (
   val dataItems: ArrayList<UserGeo>
)
