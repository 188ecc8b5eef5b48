/*
 * Holds three read-only strings, osType, version and deviceId, fixed when constructed.
 */
package com.qualevo.login.bean

class UpdateRequestBean(
    val osType: String,
    val version: String,
    val deviceId: String
)
