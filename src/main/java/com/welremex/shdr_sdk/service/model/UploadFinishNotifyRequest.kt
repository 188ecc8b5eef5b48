package com.welremex.shdr_sdk.service.model

/**
 * Only zipUrl and serialNum are var, so they can be reassigned after construction; changing them
 * also changes equals and hashCode results.
 */
data class UploadFinishNotifyRequest (
    val source : String,//业务源-
    val contNo : String,//保单号
    val comCode : String,//机构代码
    val riskTypes : String,//产品代码-
    val scanDateTime : String?,//扫脸时间-
    val videoInfo : UploadVideo,//视频信息-
    val videoSteps : ArrayList<UploadFinishNotifyPicture>,//视频点信息-
    var zipUrl : String,//zip包的网络的基础地址-
    val versionNum : String,//版本号-
    var serialNum : String,//当前流水号-
    val eqInfor : String,//设备信息-
    val aiCheckInfo : UploadAICheck?,//aiCheck信息
    val identityChecks : ArrayList<IdentityVerificationItem>?,//身份验证获取确认书码集合信息
    val recordLocations : ArrayList<GeoLocation>?,//视频获取定位信息
    val signedDocs : ArrayList<SignedDocs>?//电子投保资料确认信息
)
