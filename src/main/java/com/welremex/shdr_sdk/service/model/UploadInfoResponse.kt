package com.welremex.shdr_sdk.service.model

// 响应数据
data class UploadInfoResponse(
    val fileName:String,
    val contNo:String,
    val dir:String,
    val serialNum:String,
    val region:String,
    val isMove:Boolean,
    val bucket:String,
    val path:String,
    //Tencent
    val tmpSecretId:String,
    val tmpSecretKey:String,
    val sessionToken:String,
    //Aliyun
    val tmpAccessKeyId:String,
    val tmpAccessKeySecret:String,
    val securityToken:String,
    val expiration:String,
    val expiredTime:Long,
    val startTime:Long

) {

}
