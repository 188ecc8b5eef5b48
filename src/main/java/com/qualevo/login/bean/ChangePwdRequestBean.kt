/*
 * Holds two read-only strings, password and session, fixed at construction.
 */
package com.qualevo.login.bean

class ChangePwdRequestBean(
    val password: String,
    val session: String
)
