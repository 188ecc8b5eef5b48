package com.welremex.shdr_sdk.service.model

/**
 * Only side is mutable; person stays fixed after construction.
 */
data class IdRecog(
    //required识别参与方信息
    var side: Int, // 0 : host, other: 参与方
    //required 实施识别方信息
    val person: Participants

)
