package com.welremex.shdr_sdk.service.model

/**
 * Role, gender and idType are plain Ints; nothing here rejects values outside the listed codes.
 */
data class Person(
    /**
     * 参与方角色
     * 1	投保人
     * 2	被保人
     * 3	其他参与人（见证人、监护人、代理人等）
     */
    val role:Int,
    val name:String,
    /**
     * 性别
     * 1	男
     * 2	女
     */
    val gender:Int,
    /**
     * 出生日期
     * yyyy-MM-dd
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
    val idType:Int,
    /**
     * 证件号码
     */
    val idNo:String
)
