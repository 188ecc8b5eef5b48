package com.welremex.shdr_sdk.service.model

/**
 * idNo and name are not marked required, yet are non-null Strings.
 */
data class IdentityVerificationItem(
    //required 核验结果
    val checkResult: String,

    //required 核验类型 (0：姓名证件号码1：单独身份证验证2：单独人脸验证)
    val checkType: Int,

    val idNo: String,

    //required 身份证件类型（0：身份证，1：户口本，2：护照，3：港澳通行证，4：台湾通行证）目前仅支持身份证
    val idType: Int,

    val name: String

)
