/*
 * Holds nine read-only strings, including password and birth, set once at construction without any
 * validation.
 */
package com.qualevo.login.bean

class RegisterRequestBean(
    val agentCom: String,
    val agentComName: String,
    val code: String,
    val idNo: String,
    val idType: String,
    val mobile: String,
    val password: String,
    val realName: String,
    val birth: String
)
