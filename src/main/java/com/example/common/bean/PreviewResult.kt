/*
 * Holds one step's pass or fail outcome with an optional failure reason, and parcels its four
 * fields in the order the creator reads them.
 */
package com.example.common.bean

import android.os.Parcel
import android.os.Parcelable

data class PreviewResult(val stepID: String, val stepName: String, var isPass: Boolean, var failReason: String? = null) : Parcelable {

    // Results are identified by their step ID alone
    override fun equals(other: Any?): Boolean {
        // With equality and hash based only on stepID, results for the same step match in lists
        // and sets even when isPass or failReason differ.
        return stepID == (other as PreviewResult).stepID
    }

    override fun hashCode(): Int {
        return stepID.hashCode()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(stepID)
        parcel.writeString(stepName)
        // The Boolean is stored as 1 or 0, and on read any nonzero value becomes true.
        parcel.writeInt(if (isPass) 1 else 0)
        parcel.writeString(failReason)
    }
    companion object CREATOR : Parcelable.Creator<PreviewResult> {
        override fun createFromParcel(parcel: Parcel): PreviewResult {
            val stepid = parcel.readString()!!
            val stepname = parcel.readString()!!
            val ispass = (parcel.readInt() != 0)
            val failreason = parcel.readString()
            return PreviewResult(stepid, stepname, ispass, failreason)
        }

        override fun newArray(size: Int): Array<PreviewResult?> {
            return arrayOfNulls(size)
        }
    }

}
