/*
 * Parcelable record of a role code, ID number and name. equals and hashCode use only idNo, so two
 * entries with the same idNo but different role or name are equal and collapse to one in sets and
 * map keys.
 */
package com.welremex.shdr_sdk.detail

import android.os.Parcel
import android.os.Parcelable

data class RoleEntity(val role: Int, val idNo: String, val name: String) : Parcelable {

    /**
     * Named CREATOR so Android's Parcel machinery finds the factory that rebuilds entries.
     */
    companion object CREATOR : Parcelable.Creator<RoleEntity> {
        override fun createFromParcel(parcel: Parcel): RoleEntity {
            return RoleEntity(parcel)
        }

        override fun newArray(size: Int): Array<RoleEntity?> {
            return arrayOfNulls(size)
        }
    }

    override fun equals(other: Any?): Boolean {
        return idNo == (other as RoleEntity).idNo
    }

    override fun hashCode(): Int {
        return idNo.hashCode()
    }

    /**
     * Reads an int, then two strings, in the order writeToParcel writes them. A null string read
     * from the parcel fails the !! check.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must stay in step with the private Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(role)
        parcel.writeString(idNo)
        parcel.writeString(name)
    }
}
