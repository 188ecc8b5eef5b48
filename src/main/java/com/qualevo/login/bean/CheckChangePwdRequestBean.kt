/*
 * Holds six read-only strings, agentCom through realName, set once at construction without checks.
 */
package com.qualevo.login.bean

class CheckChangePwdRequestBean(
    val agentCom: String,
    val code: String,
    val idNo: String,
    val idType: String,
    val mobile: String,
    val realName: String
)
