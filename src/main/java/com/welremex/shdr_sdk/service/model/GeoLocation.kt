/*
 * Mutable geofence setting: only cityName must be given, while the local flag, coordinates and
 * role list may be null.
 */
package com.welremex.shdr_sdk.service.model

data class GeoLocation(
    // 是否允许本地位置
    var local: Boolean? = null,
    // 地区名
    var cityName: String,
    // 经度
    var longitude: Double?,
    // 纬度
    var latitude: Double?,
    // 地理围栏限定的角色列表
    var roles: ArrayList<Int>? = null
)
