/*
 * Models one policy task row from a list, with Gson field renames, and passes it between Android
 * components as a Parcelable. writeToParcel and CREATOR must stay in lockstep: both walk the
 * constructor fields in declaration order, hand the applicant and each insured to their own parcel
 * code, and put a presence int before the nullable list and Boolean.
 */
package com.welremex.shdr_sdk.service.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

data class PolicyListItem(val contNo: String?,//保单号
                          val busiNum: String,//业务流水号
                          val busiNums: String?,//业务流水号 系统使用的字段
                          val prtNo: String?,
                          val posNo: String?,
                          val policyNo: String?,
                          val posDateTime: String?,//对接时间
                          val recordType: String,//任务类型
                          @SerializedName(value = "appnt")
                          val applicant: Applicant,
                          val insureds: ArrayList<Insured>?,//分次录入内容里的被保人
                          val recordStatus: String,
                          @SerializedName(value = "scanDateTime")
                          val policyDateTime: String?,
                          val uploadDateTime: String?,
                          val finishDateTime: String?,//完成时间
                          val recordDateTime: String?,//录入时间
                          val checkDateTime: String?,//核对时间
                          val deviceId: String?,
                          var isSelected: Boolean? = false) : Parcelable {

    /**
     * Two items are equal whenever their busiNum strings match, even if status, times or selection
     * differ, so collections treat a reloaded row as the same task.
     */
    override fun equals(other: Any?): Boolean {
        return busiNum == (other as PolicyListItem).busiNum
    }

    /**
     * Hashes only busiNum so it agrees with equals; changing one without the other breaks HashSet
     * and HashMap lookups.
     */
    override fun hashCode(): Int {
        return busiNum.hashCode()
    }

    /**
     * True only when recordType is exactly "POS-PS", compared case-sensitively.
     */
    fun isCustomerService(): Boolean {
        return "POS-PS" == recordType
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(contNo)
        parcel.writeString(busiNum)
        parcel.writeString(busiNums)
        parcel.writeString(prtNo)
        parcel.writeString(posNo)
        parcel.writeString(policyNo)
        parcel.writeString(posDateTime)
        parcel.writeString(recordType)
        // The applicant writes its own fields inline here, and the reader must consume them at
        // this same point, before the insured list flag.
        applicant.writeToParcel(parcel, flags)
        // A null list is written as a single 0; otherwise the values are 1, the size, then each
        // insured, so two insureds give 1, 2 and both bodies.
        if (insureds == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(insureds.size)
            for (insured in insureds) {
                insured.writeToParcel(parcel, flags)
            }
        }
        parcel.writeString(recordStatus)
        parcel.writeString(policyDateTime)
        parcel.writeString(uploadDateTime)
        parcel.writeString(finishDateTime)
        parcel.writeString(recordDateTime)
        parcel.writeString(checkDateTime)
        parcel.writeString(deviceId)
        // Encodes the nullable flag in one or two ints: null gives 0, true gives 1 then 1, and
        // false gives 1 then 0.
        isSelected.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(if (it) 1 else 0)
            }
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the platform finds it as the Parcelable creator; it rebuilds an item by
     * reading fields in the exact order writeToParcel wrote them.
     */
    companion object CREATOR : Parcelable.Creator<PolicyListItem> {
        override fun createFromParcel(parcel: Parcel): PolicyListItem {
            return PolicyListItem(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcelableCreator<Applicant>().createFromParcel(parcel),
                    // presence flag, then the size and the elements written one after another
                    if (parcel.readInt() == 0) null else {
                        // Pre-sizes the list to the count that was written, then reads that many
                        // insureds in sequence.
                        val size = parcel.readInt()
                        val list = ArrayList<Insured>(size)
                        for (i in 0 until size) {
                            list.add(parcelableCreator<Insured>().createFromParcel(parcel))
                        }
                        list
                    },
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<PolicyListItem?> {
            return arrayOfNulls(size)
        }
    }


}
