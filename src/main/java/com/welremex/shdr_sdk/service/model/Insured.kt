package com.welremex.shdr_sdk.service.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**标的的身份、证件等信息
 * @param name 姓名
 * @param gender 性别
 * @param birthday 生日：19960405
 * @param certiType 证件类型 ,1-身份证,2-港澳居住证,3-台湾居住证， 4-港澳通行证，5-台湾通行证，6-外国人永久居留身份证，7-外国护照, 8-港澳台侨同胞回国证, 9-户口簿， 10-港澳台居民往来内地通行证， 11-外国人居留证， 12-港澳居民来往内地通行证， 13-台湾居民来往大陆通行证， 14-回乡证
 * @param certiCode 证件号
 * @param address   身份证、港澳居住证上的住址
 */
 @Parcelize
 data class Insured(
    val name: String,
    val gender: String,
    val birthday: String?,
    val certiType: Int,
    val certiCode: String,
    val address: String?
) : Parcelable {
    /**
     * Hashes certiCode alone, which equal instances always share.
     */
    override fun hashCode(): Int {
        return certiCode.hashCode()
    }

    /**
     * Equal when name and certiCode match; gender, birthday, certiType and address are ignored.
     */
    override fun equals(other: Any?): Boolean {
        val em = other as Insured
        return name == em.name && certiCode == em.certiCode
    }

}
