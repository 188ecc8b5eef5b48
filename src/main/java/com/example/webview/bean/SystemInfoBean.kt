/*
 * Carries the app token with device, OS and SDK details.
 */
package com.example.webview.bean

class SystemInfoBean(
    val app_token: String,
    val deviceInfor: String,
    val osType: String,
    val osVersion: String,
    val sdkVersion: String
)
