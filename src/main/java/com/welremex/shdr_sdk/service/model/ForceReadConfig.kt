/*
 * Both fields are required: an on switch plus an integer length.
 */
package com.welremex.shdr_sdk.service.model

data class ForceReadConfig(
              //required 是否强制阅读
    val on: Boolean,
              //required强制阅读时长
    val duration:Int

)
