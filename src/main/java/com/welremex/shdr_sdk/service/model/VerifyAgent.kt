/*
 * Holds a person's identity details; @Parcelize generates the Parcelable code so it can ride in
 * Android Bundles, and cellphone may be omitted.
 */
package com.welremex.shdr_sdk.service.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class VerifyAgent(
    /**
     * 角色ID
     */
    val role: Int,
    /**
     * 人员姓名
     */
    val name: String,
    /**
     * 人员性别
     */
    val gender: Int,
    /**
     * 人员生日
     */
    val birthday: String,
    /**
     * 证件类型
     */
    val idType: Int,
    /**
     * 证件号
     */
    val idNo: String,
    /**
     * 手机号
     */
    val cellphone: String? = null
) : Parcelable
