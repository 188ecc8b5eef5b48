/*
 * Carries a control command and an optional user id, which is null unless given.
 */
package com.welremex.shdr_sdk.rtc.message

data class ControlMessageBody(
    val command: Int,
    val userId : String? = null
//    command:1：主讲人移交操作权限；2：主讲人收回操作权限
//    userId:为主讲人移交给对方的id
)
