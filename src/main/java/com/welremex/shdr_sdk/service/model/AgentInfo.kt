/*
 * Carries ten agent fields between Android components by implementing Parcelable. writeToParcel
 * flattens them in a fixed order, and the Parcel constructor, reached through CREATOR, reads them
 * back in that same order.
 */
package com.welremex.shdr_sdk.service.model

import android.os.Parcel
import android.os.Parcelable

/**
 * ================================================
 *描述:业务员信息
 */

data class AgentInfo(val agentCode:String,
                     val name:String,
                     val orgCode:String,
                     val channel:String,
                     val idNo:String,
                     val uid:Int,
                     val headImage:String,
                     val orgName:String,
                     val idType:Int,
                     val mobile:String) : Parcelable {

    /**
     * A null string read from the parcel becomes an empty string, so the non-null properties
     * always get a value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()?:"",
        parcel.readString()?:"",
        parcel.readString()?:"",
        parcel.readString()?:"",
        parcel.readString()?:"",
        parcel.readInt(),
        parcel.readString()?:"",
        parcel.readString()?:"",
        parcel.readInt(),
        parcel.readString()?:"") {
    }

    /**
     * The write order here must match the read order in the Parcel constructor; reordering either
     * side shifts every later value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(agentCode)
        parcel.writeString(name)
        parcel.writeString(orgCode)
        parcel.writeString(channel)
        parcel.writeString(idNo)
        parcel.writeInt(uid)
        parcel.writeString(headImage)
        parcel.writeString(orgName)
        parcel.writeInt(idType)
        parcel.writeString(mobile)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * CREATOR is the name Android looks up to rebuild single instances and arrays.
     */
    companion object CREATOR : Parcelable.Creator<AgentInfo> {
        override fun createFromParcel(parcel: Parcel): AgentInfo {
            return AgentInfo(parcel)
        }

        override fun newArray(size: Int): Array<AgentInfo?> {
            return arrayOfNulls(size)
        }
    }
}
