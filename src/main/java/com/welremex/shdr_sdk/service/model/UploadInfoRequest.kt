package com.welremex.shdr_sdk.service.model

// 请求数据
data class UploadInfoRequest(
    //桶名称
    val bucketName: String,
    //文件名
    val  fileName:String,
    //保单号
    val contNo:String,
    //设备信息
    val eqInfor: String,
    //版本号
    val versionNum:String,
    //机构代码
    val comCode:String,
    //上传次数
    val uploadTimes:String? = null
){

}
