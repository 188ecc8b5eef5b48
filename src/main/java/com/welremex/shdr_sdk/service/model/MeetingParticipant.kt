package com.welremex.shdr_sdk.service.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 只有录屏录像必传，其他录用不到
 * 视频见证参会人信息
 * @param role 参会人角色，1-保险公司，2-业务员，3-投保人，4-被保险人，5-法定监护人、受益人等其他关系人，6-翻译人员，7-其他代办人
 * @param name 姓名
 * @param gender 1-男，2-女
 * @param birthday 生日，20220112
 * @param idType 证件类型，1-身份证，2-港澳通行证，3-台湾通行证，4-港澳居住证，5-台湾居住证，6-外国人永久居留身份证，7-护照，8-港澳台侨同胞回国证，9-户口簿，10-港澳台居民来往内地通行证，11-外国人居留证，12-港澳居民来往内地通行证
 * @param idNo 证件号
 */
 @Parcelize
data class MeetingParticipant(
    val role: Int,
    val name: String,
    val gender: Int?= null,
    val birthday: String?= null,
    val idType: Int?= null,
    val idNo: String?= null
): Parcelable
