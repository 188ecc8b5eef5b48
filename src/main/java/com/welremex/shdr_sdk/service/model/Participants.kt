package com.welremex.shdr_sdk.service.model

/**
 * Gender here is a letter code, unlike Person's numeric one; certiType and idType use the same
 * document-type code table.
 */
data class Participants (
    /**
     * 参与方角色
     * 1	投保人
     * 2	被保人
     * 3	其他参与人（见证人、监护人、代理人等）
     */
    val role:Int,
    /**
     * 姓名
     */
    val name:String,
    /**
     * 性别
     * m 男
     * f 女
     */
    val gender:String,
    /**
     * 出生日期（yyyy-MM-dd）
     */
    val birthday:String,
    /**
     * 证件类型
     * 1	身份证
     * 2	港澳台通行证
     * 3	护照
     * 4	户口簿
     * 5	军人证
     * 6	驾驶证
     * 7	居住证
     */
    val certiType:Int,
    val certiCode:String,
    /**
     * 证件类型
     * 1	身份证
     * 2	港澳台通行证
     * 3	护照
     * 4	户口簿
     * 5	军人证
     * 6	驾驶证
     * 7	居住证
     */
    val idType:Int,
    /**
     * 证件号码
     */
    val idNo:String
)
