/*
 * Pairs a user id with a named location and its coordinates, plus optional numeric role codes.
 */
package com.welremex.shdr_sdk.service.model

data class UserGeo(
    val userId: String,
    val locationName: String,
    val longitude: Double,  // 经度
    val latitude: Double,   // 纬度
    val roles: ArrayList<Int>? = null  // 角色列表，可为空，角色类型 双录场景：0客户，1营销员，2理财经理，3质检员 多端终端：大厅讲解员-3、网点服务区引导员-2；PAD接入端：员工-1、坐席-0
)
